/*
 * Reply for booking a named guide. It carries the same GuideRecommendResponseData payload as
 * GuideRecommendResponse, so both replies can share handling code.
 */
package top.talvenia.tourist.model.api.response.CirclePageResponse;

import top.talvenia.tourist.model.api.response.BaseResponse;
import top.talvenia.tourist.model.api.response.GuideRecommendResponseData;

/**
 * description: 预约指定导游的应答
 */
public class GetOneGuideResponse extends BaseResponse {
    private GuideRecommendResponseData data;

    public GuideRecommendResponseData getData() {
        return data;
    }

    public void setData(GuideRecommendResponseData data) {
        this.data = data;
    }
}
