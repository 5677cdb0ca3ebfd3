/*
 * Carries only the tourist's phone number on top of whatever BaseParams supplies, through a single
 * getter and setter pair.
 */
package top.talvenia.tourist.model.api.params.CirclePageParams;

import top.talvenia.tourist.model.api.params.BaseParams;

/**
 * 获取地点列表
 */
public class LocationParam extends BaseParams {
    private String phone;// 游客手机号码

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
