/*
 * One row of the discovery page: a type plus the recommendations shown in it, both filled through
 * the setters, with the recommendations typed as RecommendNetData.Recommend.
 */
package zalvotia.net.cn.arar.NetData;

import java.util.List;

/**
 * 发现页的一行：轮播、横向列表或纵向列表(FindAdapter 的类型)
 */
public class FindData {
    private int type;
    private List<RecommendNetData.Recommend> recommendList;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public List<RecommendNetData.Recommend> getRecommendList() { return recommendList; }
    public void setRecommendList(List<RecommendNetData.Recommend> recommendList) { this.recommendList = recommendList; }
}
