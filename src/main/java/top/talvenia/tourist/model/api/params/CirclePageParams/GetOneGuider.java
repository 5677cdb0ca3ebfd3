/*
 * Request to book one chosen guide: the tourist's phone, the guide's phone, and the guide's
 * latitude and longtitude.
 */
package top.talvenia.tourist.model.api.params.CirclePageParams;

import top.talvenia.tourist.model.api.params.BaseParams;

/**
 * 预约指定的导游，经纬度为导游的位置
 */
public class GetOneGuider extends BaseParams {
    private String phone;// 游客手机号码
    private String guidephone;
    private String latitude;
    /**
     * Coordinates are strings, as in GuideLocationPush, so a pushed guide position can be copied
     * across without conversion.
     */
    private String longtitude;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGuidephone() {
        return guidephone;
    }

    public void setGuidephone(String guidephone) {
        this.guidephone = guidephone;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }
}
