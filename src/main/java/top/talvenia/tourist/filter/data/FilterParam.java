/*
 * Extends BaseParams with the tourist's phone and a city and province name, each with a getter and
 * setter.
 */
package top.talvenia.tourist.filter.data;

import top.talvenia.tourist.model.api.params.BaseParams;

/**
 * 按城市获取筛选条件（也用于获取本地服务的地点）
 */
public class FilterParam extends BaseParams {
    private String phone;// 游客手机号码
    private String city;
    private String province;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
