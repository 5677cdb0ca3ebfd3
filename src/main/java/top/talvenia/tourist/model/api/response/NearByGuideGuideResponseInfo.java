/*
 * Read-only bean for one nearby guide. Coordinates come as strings and sex as an int code, and
 * each of those three has a getter; phone has no getter and shows up only in toString.
 */
package top.talvenia.tourist.model.api.response;

/**
 * 附近的一个导游（guidelist 的元素）
 */
public class NearByGuideGuideResponseInfo {
    private String phone;
    /**
     * Kept as a string, as is longtitude, so callers must parse both before any map or distance
     * math.
     */
    private String latitude;
    private String longtitude;
    private int sex;// 0:女 1:男

    public String getLatitude() {
        return latitude;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public int getSex() {
        return sex;
    }

    @Override
    public String toString() {
        return "NearByGuideGuideResponseInfo{" +
                "phone='" + phone + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longtitude='" + longtitude + '\'' +
                ", sex=" + sex +
                '}';
    }
}
