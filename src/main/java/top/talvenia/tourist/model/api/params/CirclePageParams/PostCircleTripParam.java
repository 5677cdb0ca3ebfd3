/*
 * Bundles what publishing one circle post needs: the poster's phone and nickname, the place as
 * both an id and a name, free text, the guide's name and phone, an order id, and a list of picture
 * records. Pictures travel only as address pairs in the nested PicData type, so the images must
 * already be stored where those addresses point before this object is filled. Getters and setters
 * are the only behavior; nothing is validated.
 */
package top.talvenia.tourist.model.api.params.CirclePageParams;

import java.util.List;

import top.talvenia.tourist.model.api.params.BaseParams;

/**
 * 发布游圈，图片已经先上传，这里只带图片的地址
 */
public class PostCircleTripParam extends BaseParams {
    private String phone;// 游客手机号码
    private String name;// 用户昵称
    /**
     * placeid is an Integer rather than an int, so it can stay null when no place id is set,
     * unlike the primitive fields in the other holders.
     */
    private Integer placeid;
    private String placename;
    private String description;
    private String guidename;
    private String guidephone;
    private String orderid;
    /**
     * The list reference is stored and returned as given, so later changes the caller makes to
     * that list show up here too.
     */
    private List<PicData> piclist;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPlaceid() {
        return placeid;
    }

    public void setPlaceid(Integer placeid) {
        this.placeid = placeid;
    }

    public String getPlacename() {
        return placename;
    }

    public void setPlacename(String placename) {
        this.placename = placename;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGuidename() {
        return guidename;
    }

    public void setGuidename(String guidename) {
        this.guidename = guidename;
    }

    public String getGuidephone() {
        return guidephone;
    }

    public void setGuidephone(String guidephone) {
        this.guidephone = guidephone;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public List<PicData> getPiclist() {
        return piclist;
    }

    public void setPiclist(List<PicData> piclist) {
        this.piclist = piclist;
    }

    /**
     * 一张图片的大图和缩略图地址
     */
    public static class PicData {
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
}
