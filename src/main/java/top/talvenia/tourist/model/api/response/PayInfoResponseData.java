/*
 * Holds pricing values as ints that default to 0 when never set: a unit price, a safety fund and
 * minpersion, which TagInfo's note calls a minimum number of people.
 * SlideBarConfigResponse.TagInfo carries the same kinds of value for each tag.
 */
package top.talvenia.tourist.model.api.response;

public class PayInfoResponseData{

    private int hourpay;//单元价格
    private int safetypay;//安全基金
    private int minpersion;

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

    public int getMinpersion() {
        return minpersion;
    }

    public void setMinpersion(int minpersion) {
        this.minpersion = minpersion;
    }
}
