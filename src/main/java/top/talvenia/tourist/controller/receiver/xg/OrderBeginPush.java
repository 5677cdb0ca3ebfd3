/*
 * Carries the start-of-order message: the order id, the travel time as a string, and a ChargeInfo
 * with the payment details, each with a getter and setter.
 */
package top.talvenia.tourist.controller.receiver.xg;

import top.talvenia.tourist.model.api.response.ChargeInfo;

/**
 * order-start
 * 订单开始的push信息，datetime为出行时间
 */
public class OrderBeginPush {
    private String orderid;
    /**
     * Kept as raw text, and no format is checked here.
     */
    private String datetime;
    private ChargeInfo payinfo;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public ChargeInfo getPayinfo() {
        return payinfo;
    }

    public void setPayinfo(ChargeInfo payinfo) {
        this.payinfo = payinfo;
    }

    @Override
    public String toString() {
        // payinfo is appended through its own toString without quotes, so a null one prints as
        // payinfo=null.
        return "OrderBeginPush{" +
                "orderid='" + orderid + '\'' +
                ", datetime='" + datetime + '\'' +
                ", payinfo=" + payinfo +
                '}';
    }
}
