/*
 * Describes one coupon applied to an order: its id, the amount it takes off and its kind. It
 * implements Serializable so the object can be stored whole.
 */
package top.talvenia.tourist.controller.receiver.xg;

import java.io.Serializable;

/**
 * 订单使用的一张优惠券，金额单位为分
 * 以Serializable存入数据库（PayOrderInfo、MyHistoryOrderInfo）
 */
public class OrderPayPushOrderInfoCoupon implements Serializable {
    /**
     * Boxed, so it can be null, while the two int fields default to 0.
     */
    private Integer id;
    /**
     * In fen, so a value of 150 takes 1.50 yuan off the order.
     */
    private int discount;
    private int type;// 0:红包 其他:优惠券

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "OrderPayPushOrderInfoCoupon{" +
                "id=" + id +
                ", discount=" + discount +
                ", type=" + type +
                '}';
    }
}
