/*
 * Wraps a CouponResponseData payload under the inherited code and message. Its toString prints
 * only data, not code or msg.
 */
package top.talvenia.tourist.model.api.response;

/**
 * 优惠券列表（过期优惠券也用这个应答）
 */
public class CouponResponse extends BaseResponse {
    private CouponResponseData data;

    public CouponResponseData getData() {
        return data;
    }

    public void setData(CouponResponseData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CouponResponse{" +
                "data=" + data +
                '}';
    }
}
