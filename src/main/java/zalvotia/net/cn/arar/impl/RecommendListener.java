/*
 * Callback contract delivering RecommendNetData.Recommend lists through three distinct success
 * callbacks, each for its own category, or a failure signal without arguments.
 */
package zalvotia.net.cn.arar.impl;

import zalvotia.net.cn.arar.NetData.RecommendNetData;

import java.util.List;

public interface RecommendListener {
    public void onSuccessLunbo(List<RecommendNetData.Recommend> recommendLunbos);
    public void onSuccessText(List<RecommendNetData.Recommend> recommends);
    public void onSuccessRecommend(List<RecommendNetData.Recommend> recommends);
    public void onFail();
}
