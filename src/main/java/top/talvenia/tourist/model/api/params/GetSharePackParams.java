/*
 * Names an order, alongside the tourist's phone, to fetch the share red-packet details for that
 * order.
 */
package top.talvenia.tourist.model.api.params;

/**
 * 获取分享红包的信息
 */
public class GetSharePackParams extends BaseParams {
    private String phone;// 游客手机号码
    /**
     * The field is spelled order_id here, not orderid as in the other order holders, and its
     * accessors follow that spelling.
     */
    private String order_id;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
