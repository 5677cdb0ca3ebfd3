/*
 * Gson target for the body of an order-end push: an integer amount plus a nested order object that
 * holds the pay details.
 */
package top.talvenia.tourist.controller.receiver.xg;

/**
 * order-end
 * 订单结束需要的信息，即push信息主体
 *
 */

public class OrderPayPush {

    private int amount;

    /**
     * MyXGReceiver.startPay treats a null order as a failed push and opens no pay screen.
     */
    private OrderPayPushOrderInfo order;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public OrderPayPushOrderInfo getOrder() {
        return order;
    }

    public void setOrder(OrderPayPushOrderInfo order) {
        this.order = order;
    }

    @Override
    public String toString() {
        return "OrderPayPush{" +
                "amount=" + amount +
                ", order=" + order +
                '}';
    }
}
