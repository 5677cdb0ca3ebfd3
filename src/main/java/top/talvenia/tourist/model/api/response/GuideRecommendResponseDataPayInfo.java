/*
 * Pay figures for a recommended guide: an hourly rate and a safety fee, both ints that read 0 when
 * never set.
 */
package top.talvenia.tourist.model.api.response;

/**
 * 支付信息
 *
 */
public class GuideRecommendResponseDataPayInfo {
    private int hourpay;
    private int safetypay;

    public int getHourpay() {
        return hourpay;
    }

    public void setHourpay(int hourpay) {
        this.hourpay = hourpay;
    }

    public int getSafetypay() {
        return safetypay;
    }

    public void setSafetypay(int safetypay) {
        this.safetypay = safetypay;
    }
}
