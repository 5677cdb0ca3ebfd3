/*
 * Gson maps the nested order object of an order-end push onto this class field by field, so each
 * field name must match its JSON key exactly. DataParser then copies the values into a
 * PayOrderInfo. Keys missing from the JSON leave the Strings and the coupon list null and the int
 * fees at 0.
 */
package top.talvenia.tourist.controller.receiver.xg;

import java.util.ArrayList;

/**
 * 订单结束需要的具体数据，在OrderPayPush中使用order属性获取
 *
 */

public class OrderPayPushOrderInfo {

    /**
     * guidephone : xxxx
     * datetime : 20150901141601
     * coupon : [{"couponlevel":xxx,"couponValue":xxx,"deadline":20150901141601},{},{}]
     * description : xxxxxxx
     * duration : xxxxxx
     * safetypay : xxxx
     * extrapay : xxxxx
     * servicepay : xxxx
     */

    private String orderid;
    private String guidephone; // 导游电话
    /**
     * Kept as the raw string from the push, in the fourteen-digit form shown in the sample above;
     * nothing here parses it.
     */
    private String datetime;   // 服务时间
    // 可能有多张优惠券，因此这里优惠券是个数组
    private ArrayList<OrderPayPushOrderInfoCoupon> coupon;
    // 行程描述
    private String description;
    // 行程时长
    private int duration;
    // 保险费用
    private int safetypay;
    // 支付补贴
    private int extrapay;
    // 综合服务费
    private int servicepay;

    public String getGuidephone() {
        return guidephone;
    }

    public void setGuidephone(String guidephone) {
        this.guidephone = guidephone;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object; it is null
     * when the push has no coupon key.
     */
    public ArrayList<OrderPayPushOrderInfoCoupon> getCoupon() {
        return coupon;
    }

    public void setCoupon(ArrayList<OrderPayPushOrderInfoCoupon> coupon) {
        this.coupon = coupon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Duration and the three fee fields are ints, so a fractional JSON value makes Gson parsing
     * fail rather than being rounded.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public int getSafetypay() {
        return safetypay;
    }

    public void setSafetypay(int safetypay) {
        this.safetypay = safetypay;
    }

    public int getServicepay() {
        return servicepay;
    }

    public void setServicepay(int servicepay) {
        this.servicepay = servicepay;
    }

    public int getExtrapay() {
        return extrapay;
    }

    public void setExtrapay(int extrapay) {
        this.extrapay = extrapay;
    }

    /**
     * Prints all nine fields, with the coupon list rendered through each coupon's own toString.
     */
    @Override
    public String toString() {
        return "OrderPayPushOrderInfo{" +
                "coupon=" + coupon +
                ", orderid='" + orderid + '\'' +
                ", duration=" + duration +
                ", description='" + description + '\'' +
                ", datetime='" + datetime + '\'' +
                ", guidephone='" + guidephone + '\'' +
                ", safetypay=" + safetypay +
                ", extrapay=" + extrapay +
                ", servicepay=" + servicepay +
                '}';
    }
}
