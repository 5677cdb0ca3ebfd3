/*
 * Carries only the id of a cancelled order, with a getter, a setter and a toString that quotes the
 * id.
 */
package top.talvenia.tourist.controller.receiver.xg;

/**
 * order-cancel
 * 订单取消的push信息
 */
public class OrderCancelPush {
    private String orderid;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    @Override
    public String toString() {
        return "OrderCancelPush{" +
                "orderid='" + orderid + '\'' +
                '}';
    }
}
