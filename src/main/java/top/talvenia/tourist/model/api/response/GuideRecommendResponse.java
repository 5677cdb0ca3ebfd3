/*
 * Reply to a guide recommendation, carrying GuideRecommendResponseData under the inherited code
 * and message. Its toString prints only data.
 */
package top.talvenia.tourist.model.api.response;

/**
 * 推荐导游
 */
public class GuideRecommendResponse extends BaseResponse {
    private GuideRecommendResponseData data;

    public GuideRecommendResponseData getData() {
        return data;
    }

    public void setData(GuideRecommendResponseData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GuideRecommendResponse{" +
                "data=" + data +
                '}';
    }
}
