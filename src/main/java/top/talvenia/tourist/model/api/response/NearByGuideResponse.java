/*
 * Response to a nearby-guide search; data carries the list of guides found.
 */
package top.talvenia.tourist.model.api.response;

/**
 * 寻找附近的导游
 *
 */
public class NearByGuideResponse extends BaseResponse {
    private NearByGuideResponseData data;

    public NearByGuideResponseData getData() {
        return data;
    }

    public void setData(NearByGuideResponseData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "NearByGuideResponse{" +
                "data=" + data +
                '}';
    }
}
