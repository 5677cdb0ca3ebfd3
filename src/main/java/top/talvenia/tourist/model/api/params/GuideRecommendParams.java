/*
 * Gathers what a one-tap booking needs: the tourist's phone, a position as latitude and longitude
 * strings, a guide type, a preferred sex and a city.
 */
package top.talvenia.tourist.model.api.params;

/**
 * 一键预约：服务器按类型、性别、城市和游客位置推荐一位导游并下单
 */
public class GuideRecommendParams extends BaseParams {
    private String phone;// 游客手机号码
    private String latitude;
    /**
     * Coordinates are held as strings, and the field name and its setter use the spelling
     * longtitude.
     */
    private String longtitude;
    private int guidetype;
    private int sex;// -1:不限 0:女 1:男
    private String city;

    /**
     * The class has setters but no getters, so these private values can leave the object only
     * through reflective field access.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }

    public void setGuidetype(int guidetype) {
        this.guidetype = guidetype;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
