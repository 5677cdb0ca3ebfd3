/*
 * Response to the guide post request; data is a GuideTripData page of trips with a total count.
 */
package top.talvenia.tourist.model.api.response;

/**
 * 每个导游的状态
 *
 */
public class GuidePostInfoResponse extends BaseResponse {
    private GuideTripData data;

    public GuideTripData getData() {
        return data;
    }

    public void setData(GuideTripData data) {
        this.data = data;
    }
}
