package top.talvenia.tourist.model.api.response;

/**
 * 附近的一个导游（guidelist 的元素）
 */
public class NearByGuideGuideResponseInfo {
    private String phone;
    private String name;
    private String latitude;
    private String longtitude;
    private int guidetype;
    private int sex;// 0:女 1:男
    private String guide_head_pic;

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public int getGuidetype() {
        return guidetype;
    }

    public int getSex() {
        return sex;
    }

    public String getGuide_head_pic() {
        return guide_head_pic;
    }

    @Override
    public String toString() {
        return "NearByGuideGuideResponseInfo{" +
                "phone='" + phone + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longtitude='" + longtitude + '\'' +
                ", guidetype=" + guidetype +
                ", sex=" + sex +
                '}';
    }
}
