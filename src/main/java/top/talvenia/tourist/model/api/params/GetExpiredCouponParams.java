/*
 * Pairs the tourist's phone with a page window for expired or used coupons.
 */
package top.talvenia.tourist.model.api.params;

/**
 * 获取过期/已使用的优惠券，分页
 */
public class GetExpiredCouponParams extends BaseParams {
    private String phone;// 游客手机号码
    /**
     * start and length are primitives, so a freshly built object holds start 0 and length 0 until
     * both are set.
     */
    private int start;
    private int length;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
