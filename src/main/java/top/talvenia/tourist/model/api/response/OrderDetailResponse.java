/*
 * Reply wrapper that adds an order detail payload to the shared BaseResponse fields. data stays
 * null until it is set, and toString prints only the payload.
 */
package top.talvenia.tourist.model.api.response;

/**
 * 订单详情
 */
public class OrderDetailResponse extends BaseResponse {
    private OrderDetailResponseData data;

    public OrderDetailResponseData getData() {
        return data;
    }

    public void setData(OrderDetailResponseData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "OrderDetailResponse{" +
                "data=" + data +
                '}';
    }
}
