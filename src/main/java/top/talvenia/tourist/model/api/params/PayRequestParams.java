/*
 * Describes a charge request: amount, channel, applied coupons, description, order id and the
 * tourist's phone. Because a six-argument constructor is declared, Java supplies no no-argument
 * constructor. Every field must therefore be given at creation, and the setters can change the
 * values afterwards.
 */
package top.talvenia.tourist.model.api.params;

import java.util.ArrayList;

/**
 * 请求服务器生成支付charge，金额单位为分
 */
public class PayRequestParams extends BaseParams {
    /**
     * amount is in fen, so 12.50 yuan is passed as 1250. As an int, it can hold at most 2147483647
     * fen.
     */
    private int amount;
    private String channel;// alipay 或 wx
    /**
     * couponlist is typed as ArrayList, not List, so callers must pass that concrete class. The
     * reference is kept as given, not copied.
     */
    private ArrayList<Integer> couponlist;// 使用的优惠券id
    private String description;
    private String orderid;
    private String phone;// 游客手机号码

    public PayRequestParams(int amount, String channel, ArrayList<Integer> couponlist, String description,
                            String orderid, String phone) {
        // Calls the BaseParams no-argument constructor first, the same one Java would call
        // implicitly.
        super();
        this.amount = amount;
        this.channel = channel;
        this.couponlist = couponlist;
        this.description = description;
        this.orderid = orderid;
        this.phone = phone;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public ArrayList<Integer> getCouponlist() {
        return couponlist;
    }

    public void setCouponlist(ArrayList<Integer> couponlist) {
        this.couponlist = couponlist;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
