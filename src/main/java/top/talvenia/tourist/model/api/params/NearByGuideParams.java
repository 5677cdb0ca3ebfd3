/*
 * Holds the map centre as latitude and longitude strings, plus a guide type and the tourist's
 * phone, for listing nearby online guides. Like GuideRecommendParams, it has setters but no
 * getters.
 */
package top.talvenia.tourist.model.api.params;

/**
 * 获取地图中心附近在线的某类导游
 */
public class NearByGuideParams extends BaseParams {
    private String phone;// 游客手机号码
    private String latitude;
    private String longtitude;
    private int guidetype;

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
}
