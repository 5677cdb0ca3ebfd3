/*
 * Wraps a list of coupon money entries; toString prints the list in ArrayList's own format, which
 * calls each entry's toString.
 */
package top.talvenia.tourist.model.api.response;

import java.util.ArrayList;

public class CouponResponseData{
    private ArrayList<CouponResponseDataMoneyInfo> coupon_list;

    public ArrayList<CouponResponseDataMoneyInfo> getCoupon_list() {
        return coupon_list;
    }

    public void setCoupon_list(ArrayList<CouponResponseDataMoneyInfo> coupon_list) {
        this.coupon_list = coupon_list;
    }

    @Override
    public String toString() {
        return "CouponResponseData{" +
                "coupon_list=" + coupon_list +
                '}';
    }
}
