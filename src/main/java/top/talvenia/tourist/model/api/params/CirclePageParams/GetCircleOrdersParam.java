/*
 * Extends BaseParams with only the tourist's phone number.
 */
package top.talvenia.tourist.model.api.params.CirclePageParams;

import top.talvenia.tourist.model.api.params.BaseParams;

/**
 * 获取可以发布游圈的订单
 */
public class GetCircleOrdersParam extends BaseParams {
    private String phone;// 游客手机号码

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
