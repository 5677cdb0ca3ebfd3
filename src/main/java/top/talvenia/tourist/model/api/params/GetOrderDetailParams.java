/*
 * Identifies one order by its id, together with the tourist's phone, for a detail lookup.
 */
package top.talvenia.tourist.model.api.params;

/**
 * 获取订单详情
 */
public class GetOrderDetailParams extends BaseParams {
    private String phone;// 游客手机号码
    /**
     * orderid is kept as a String, like the order ids in the payment and scoring holders.
     */
    private String orderid;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}
