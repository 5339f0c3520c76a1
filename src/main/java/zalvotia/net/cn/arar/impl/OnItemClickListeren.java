package zalvotia.net.cn.arar.impl;

public interface OnItemClickListeren {
    /**
     * The position arrives as a String, not an int index.
     */
    void onItemClick(String posstion);
}
