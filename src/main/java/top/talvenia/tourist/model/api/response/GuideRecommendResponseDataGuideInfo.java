/*
 * Describes one guide: position as latitude and longitude strings, head picture, phone, name and
 * score totals.
 */
package top.talvenia.tourist.model.api.response;

/**
 * guide
 */
public class GuideRecommendResponseDataGuideInfo {
    private String latitude;
    private String longtitude;
    private String guide_head_pic;
    private String phone;
    private String name;
    private int scoresum;
    private int scorenum;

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

    public String getGuide_head_pic() {
        return guide_head_pic;
    }

    public void setGuide_head_pic(String guide_head_pic) {
        this.guide_head_pic = guide_head_pic;
    }

    /**
     * phone, name and the two score fields have getters but no setters, so only reflective field
     * access can fill them.
     */
    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public int getScoresum() {
        return scoresum;
    }

    public int getScorenum() {
        return scorenum;
    }

    @Override
    public String toString() {
        // Prints only the position and head picture, each on its own line in the form
        // "\nlatitude:value", and leaves out phone, name and scores.
        StringBuilder sb = new StringBuilder();
        sb.append("\nlatitude").append(":").append(latitude);
        sb.append("\nlongtitude").append(":").append(longtitude);
        sb.append("\nguide_head_pic").append(":").append(guide_head_pic);
        return sb.toString();
    }
}
