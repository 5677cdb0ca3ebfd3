/*
 * One picture in two sizes, kept as a big url and a small url that stay null until set. toString
 * quotes both values, so a missing url prints as bigurl='null'.
 */
package top.talvenia.tourist.model.api.response;

public class PictureSizeInfo {
    private String bigurl;
    private String smallurl;

    public String getBigurl() {
        return bigurl;
    }

    public void setBigurl(String bigurl) {
        this.bigurl = bigurl;
    }

    public String getSmallurl() {
        return smallurl;
    }

    public void setSmallurl(String smallurl) {
        this.smallurl = smallurl;
    }

    @Override
    public String toString() {
        return "PictureSizeInfo{" +
                "bigurl='" + bigurl + '\'' +
                ", smallurl='" + smallurl + '\'' +
                '}';
    }
}
