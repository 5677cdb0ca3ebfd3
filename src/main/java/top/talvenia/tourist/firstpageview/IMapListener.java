/*
 * Receives map-page results: nearby guides, recommended guides, and network errors tagged with a
 * module number and message.
 */
package top.talvenia.tourist.firstpageview;

import top.talvenia.tourist.model.api.response.GuideRecommendResponse;
import top.talvenia.tourist.model.api.response.NearByGuideResponse;

public interface IMapListener
{
    /**
     * 获取附近导游
     * @return 是否已经处理了这个事件
     */
    boolean onGetNearByGuides(NearByGuideResponse response);

    /**
     * 获取推荐导游
     * @return 是否已经处理了这个事件
     */
    boolean onGetRecommendGuide(GuideRecommendResponse response);

    void onNetworkError(int module, String errorMessage);
}
