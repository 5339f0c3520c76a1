/*
 * Parsed form of the recommend replies; ConnectServer.getRecommend builds it only after the status
 * check passes and passes getData() to the callback that the request type selects.
 */
package zalvotia.net.cn.arar.NetData;

import java.util.List;

/**
 * 推荐列表的返回数据
 */
public class RecommendNetData {
    private List<Recommend> data;

    public List<Recommend> getData() { return data; }

    public static class Recommend {
        private String title;
        private String subTitle;
        private String goodsPhoto;
        private String richText;

        public String getTitle() { return title; }
        public String getSubTitle() { return subTitle; }
        public String getGoodsPhoto() { return goodsPhoto; }
        public String getRichText() { return richText; }
    }
}
