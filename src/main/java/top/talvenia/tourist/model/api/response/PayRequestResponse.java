/*
 * Reply wrapper for a payment request. It holds the BaseResponse fields plus a nested payload
 * whose only field is the charge text handed on to the payment step.
 */
package top.talvenia.tourist.model.api.response;

/**
 * 支付请求的应答，charge为Ping++的charge（JSON字符串）
 */
public class PayRequestResponse extends BaseResponse {
    private PayRequestResponseData data;

    public PayRequestResponseData getData() {
        return data;
    }

    public void setData(PayRequestResponseData data) {
        this.data = data;
    }

    /**
     * Carries the charge string as it was set, with no parsing; getData returns null until a
     * payload is set.
     */
    public static class PayRequestResponseData {
        private String charge;

        public String getCharge() {
            return charge;
        }

        public void setCharge(String charge) {
            this.charge = charge;
        }
    }
}
