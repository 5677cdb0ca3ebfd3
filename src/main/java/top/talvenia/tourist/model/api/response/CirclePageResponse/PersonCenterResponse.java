/*
 * Reuses CircleInfoResponse.TripInfoData as its payload, so this response carries the same offset,
 * trips and hasmore fields as the circle list.
 */
package top.talvenia.tourist.model.api.response.CirclePageResponse;

import top.talvenia.tourist.model.api.response.BaseResponse;

public class PersonCenterResponse extends BaseResponse {
    private CircleInfoResponse.TripInfoData data;

    public CircleInfoResponse.TripInfoData getData() {
        return data;
    }

    public void setData(CircleInfoResponse.TripInfoData data) {
        this.data = data;
    }
}
