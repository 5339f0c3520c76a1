package zalvotia.net.cn.arar.impl;

public interface Pullable {

    /**
     * 判断是否可以下拉，当View内容为空时应该可以下拉刷新
     *
     * @return true如果可以下拉否则返回false
     */
    boolean canPullDown();

    /**
     * 判断是否可以上拉，当View内容为空时应该可以上拉加载
     *
     * @return true如果可以上拉否则返回false
     */
    boolean canPullUp();


}
