/*
 * Two picture URLs returned by the server, one big and one small, each with a getter and setter.
 */
package top.talvenia.tourist.model.api.response;

/**
 * 服务器返回数据
 *
 */
public class GuidePictureData {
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
}
