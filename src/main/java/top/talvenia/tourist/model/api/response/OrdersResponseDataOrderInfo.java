/*
 * Holds one order's details: int money amounts, guide data (name, phone, type, comment, head
 * picture, year, score values), trip data (positions, coordinates, time, duration, map picture), a
 * ChargeInfo and a list of coupons. It is a mutable bean with no derived values. Primitive fields
 * default to 0 or 0.0 when never set, so an absent value can't be told apart from a real zero.
 * toString prints most fields, but not all of them.
 */
package top.talvenia.tourist.model.api.response;

import java.util.ArrayList;

import top.talvenia.tourist.controller.receiver.xg.OrderPayPushOrderInfoCoupon;

public class OrdersResponseDataOrderInfo {
    /**
     * Both the getter and the setter use the concrete ArrayList type, so callers must pass and
     * expect ArrayList, not any List; it is null until set.
     */
    private ArrayList<OrderPayPushOrderInfoCoupon> coupon;

    /**
     * The accessors keep the spelling longtitude, and renaming them would change the bean property
     * name.
     */
    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getExtrapay() {
        return extrapay;
    }

    public void setExtrapay(int extrapay) {
        this.extrapay = extrapay;
    }

    public int getServicepay() {
        return servicepay;
    }

    public void setServicepay(int servicepay) {
        this.servicepay = servicepay;
    }

    /**
     * Both coordinates default to 0.0 when never set, which is also a valid point, so 0.0 does not
     * signal missing data.
     */
    private double longtitude;
    private double latitude;
    /**
     * guidescore is stored separately from the int scoresum and scorenum, and nothing here derives
     * one from the others; for example, setting scoresum 45 and scorenum 10 leaves guidescore
     * unchanged.
     */
    private float guidescore;
    /**
     * Money fields are plain ints with no computation in this class, so money is not calculated
     * from servicepay, extrapay and safetypay.
     */
    private int servicepay;
    private int extrapay;

    public float getGuidescore() {
        return guidescore;
    }

    public void setGuidescore(float guidescore) {
        this.guidescore = guidescore;
    }

    public int getScoresum() {
        return scoresum;
    }

    public void setScoresum(int scoresum) {
        this.scoresum = scoresum;
    }

    public int getScorenum() {
        return scorenum;
    }

    public void setScorenum(int scorenum) {
        this.scorenum = scorenum;
    }

    public String getGuide_year() {
        return guide_year;
    }

    public void setGuide_year(String guide_year) {
        this.guide_year = guide_year;
    }

    private String guide_year;
    /**
     * Null until set; toString prints it through ChargeInfo's own toString.
     */
    private ChargeInfo payinfo;

    public ChargeInfo getPayinfo() {
        return payinfo;
    }

    public void setPayinfo(ChargeInfo payinfo) {
        this.payinfo = payinfo;
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it show through
     * getCoupon.
     */
    public void setCoupon(ArrayList<OrderPayPushOrderInfoCoupon> coupon) {
        this.coupon = coupon;
    }


    private String orderid;
    private int money;

    private int duration;
    private String description;
    private int status;

    public String getGuide_head_pic() {
        return guide_head_pic;
    }

    public void setGuide_head_pic(String guide_head_pic) {
        this.guide_head_pic = guide_head_pic;
    }

    private String guide_head_pic;
    private String guidename;
    private String guidecomment;
    /**
     * guidetype, like status and paytype, is an int code with no constants or checks defined in
     * this class.
     */
    private int guidetype;

    public int getPaytype() {
        return paytype;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }

    private int paytype;

    public String getGuidename() {
        return guidename;
    }

    public void setGuidename(String guidename) {
        this.guidename = guidename;
    }

    public int getGuidetype() {
        return guidetype;
    }

    public void setGuidetype(int guidetype) {
        this.guidetype = guidetype;
    }

    public ArrayList<OrderPayPushOrderInfoCoupon> getCoupon() {
        return coupon;
    }

    public int getSafetypay() {
        return safetypay;
    }

    public void setSafetypay(int safetypay) {
        this.safetypay = safetypay;
    }

    private int safetypay;

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    private String datetime;

    public String getEnd_position() {
        return end_position;
    }

    public void setEnd_position(String end_position) {
        this.end_position = end_position;
    }

    public String getGuidephone() {
        return guidephone;
    }

    public void setGuidephone(String guidephone) {
        this.guidephone = guidephone;
    }

    private  String guidephone;

    public String getStart_position() {
        return start_position;
    }

    public void setStart_position(String start_position) {
        this.start_position = start_position;
    }

    private String start_position;
    private String end_position;
    /**
     * Holds the trip map picture as a big and a small url.
     */
    private PictureSizeInfo trip_map_pic;

    public PictureSizeInfo getTrip_map_pic() {
        return trip_map_pic;
    }

    public void setTrip_map_pic(PictureSizeInfo trip_map_pic) {
        this.trip_map_pic = trip_map_pic;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getGuidecomment() {
        return guidecomment;
    }

    public void setGuidecomment(String guidecomment) {
        this.guidecomment = guidecomment;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Output leaves out longtitude, latitude, guidescore, servicepay, extrapay and guide_year, and
     * any new field must be added here by hand to appear.
     */
    @Override
    public String toString() {
        return "OrdersResponseDataOrderInfo{" +
                "coupon=" + coupon +
                ", orderid='" + orderid + '\'' +
                ", money=" + money +
                ", duration=" + duration +
                ", description='" + description + '\'' +
                ", status=" + status +
                ", guidecomment='" + guidecomment + '\'' +
                ", guidephone='" + guidephone + '\'' +
                ", start_position='" + start_position + '\'' +
                ", end_position='" + end_position + '\'' +
                ", datetime='" + datetime + '\'' +
                ", trip_map_pic=" + trip_map_pic +
                ", safetypay=" + safetypay +
                ", paytype=" + paytype +
                ", guidetype=" + guidetype +
                ", scoresum=" + scoresum +
                ", scorenum=" + scorenum +
                ", guidename='" + guidename + '\'' +
                ", guide_head_pic='" + guide_head_pic + '\'' +
                ", payinfo=" + payinfo +
                '}';
    }

    /**
     * Declared after toString, but still printed by it.
     */
    private int scoresum;
    private int scorenum;


}
