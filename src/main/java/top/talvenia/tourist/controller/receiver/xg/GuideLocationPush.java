/*
 * Holds one guide position update: the guide's phone number plus latitude and longtitude, all
 * three kept as strings, with getters, setters and a toString that prints every field.
 */
package top.talvenia.tourist.controller.receiver.xg;

/**
 * guide-location-update
 * 导游位置更新的push信息
 */
public class GuideLocationPush {
    private String guidephone;
    /**
     * Coordinates stay as text, and nothing here parses or range-checks them, so a caller needing
     * numbers must convert them and handle null or malformed values.
     */
    private String latitude;
    private String longtitude;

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

    @Override
    public String toString() {
        // Each string is wrapped in quotes, so a null phone prints as guidephone='null'.
        return "GuideLocationPush{" +
                "guidephone='" + guidephone + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longtitude='" + longtitude + '\'' +
                '}';
    }
}
