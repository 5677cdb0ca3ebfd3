/*
 * Describes one coupon or red packet: its id, advert text, deadline, discount, linked order, type,
 * owner phone and three trip-related counters. It is a plain holder with getters and setters, and
 * its toString prints every field, so logging an instance shows the full record.
 */
package top.talvenia.tourist.model.api.response;

/**
 * 一张优惠券，金额单位为分
 */
public class CouponResponseDataMoneyInfo {
    /**
     * couponid is a String, while PayRequestParams takes coupon ids as Integer, so it must be
     * parsed before paying; for example, "42" becomes 42.
     */
    private String couponid;
    private String admsg;
    private String adname;
    /**
     * deadline is kept as text, so comparing it with the current date needs parsing first.
     */
    private String deadline;
    /**
     * discount is in fen: a value of 500 means 5 yuan off, and taking it from a PayRequestParams
     * amount of 1250 leaves 750.
     */
    private int discount;
    private String orderid;
    private int type;// 0:红包 1:旅游优惠券
    private String phone;
    /**
     * tripcnt, tripdiscount and trippraisediscount are ints that read as 0 until they are set.
     */
    private int tripcnt;
    private int tripdiscount;
    private int trippraisediscount;

    public String getCouponid() {
        return couponid;
    }

    public void setCouponid(String couponid) {
        this.couponid = couponid;
    }

    public String getAdmsg() {
        return admsg;
    }

    public void setAdmsg(String admsg) {
        this.admsg = admsg;
    }

    public String getAdname() {
        return adname;
    }

    public void setAdname(String adname) {
        this.adname = adname;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getTripcnt() {
        return tripcnt;
    }

    public void setTripcnt(int tripcnt) {
        this.tripcnt = tripcnt;
    }

    public int getTripdiscount() {
        return tripdiscount;
    }

    public void setTripdiscount(int tripdiscount) {
        this.tripdiscount = tripdiscount;
    }

    public int getTrippraisediscount() {
        return trippraisediscount;
    }

    public void setTrippraisediscount(int trippraisediscount) {
        this.trippraisediscount = trippraisediscount;
    }

    @Override
    public String toString() {
        return "CouponResponseDataMoneyInfo{" +
                "couponid='" + couponid + '\'' +
                ", admsg='" + admsg + '\'' +
                ", adname='" + adname + '\'' +
                ", deadline='" + deadline + '\'' +
                ", discount=" + discount +
                ", orderid='" + orderid + '\'' +
                ", type=" + type +
                ", phone='" + phone + '\'' +
                ", tripcnt=" + tripcnt +
                ", tripdiscount=" + tripdiscount +
                ", trippraisediscount=" + trippraisediscount +
                '}';
    }
}
