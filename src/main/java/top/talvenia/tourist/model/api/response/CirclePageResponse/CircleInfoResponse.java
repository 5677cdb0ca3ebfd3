/*
 * Models a paged list of tour-circle posts. The response holds one TripInfoData, which has an
 * offset, a hasmore flag and a list of TripsInfo entries. Each entry describes one post: its
 * place, guide, user, praise count, pictures and scores. All types are mutable beans whose only
 * logic is in the nickname getter, which swaps in a default when the stored name is empty. Callers
 * reach entries through getData() and then getTrips(), and either can return null because nothing
 * here initializes them.
 */
package top.talvenia.tourist.model.api.response.CirclePageResponse;

import java.util.List;

import top.talvenia.tourist.model.api.response.BaseResponse;
import top.talvenia.tourist.model.api.response.GuidePictureData;

/**
 * description:返回的游圈列表信息
 */
public class CircleInfoResponse extends BaseResponse {
    /**
     * Null until setData is called; getData returns whatever was stored, without copying it.
     */
    private TripInfoData data;

    public TripInfoData getData() {
        return data;
    }

    public void setData(TripInfoData data) {
        this.data = data;
    }

    /**
     * One tour-circle post. Its fields are declared in two groups around the getters, and the
     * order of declaration has no effect on behaviour.
     */
    public static class TripsInfo {
        private String tourid;//游圈id
        private String createtime;//创建时间
        private String guidephone;//导游手机号
        private String orderid;//订单号
        private String placename;//地点名称
        /**
         * Kept as a boxed Integer here, while LocationResponse.Data stores placeid as a String, so
         * matching the two needs a conversion.
         */
        private Integer placeid;//地点id

        public String getTourid() {
            return tourid;
        }

        public void setTourid(String tourid) {
            this.tourid = tourid;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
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

        public String getPlacename() {
            return placename;
        }

        public void setPlacename(String placename) {
            this.placename = placename;
        }

        public Integer getPraisenum() {
            return praisenum;
        }

        public void setPraisenum(Integer praisenum) {
            this.praisenum = praisenum;
        }

        /**
         * The boxed fields here (Integer, Boolean, Float) stay null when never set, so unboxing
         * them straight into int, boolean or float throws NullPointerException.
         */
        private Integer praisenum;//点赞数量
        private String description;//游圈文字内容
        /**
         * A String rather than a Boolean; per its note the text true marks a post shown on the
         * home page, so compare it as a string.
         */
        private String flag;//:状态 展示在首页：true
        private Boolean praised;//是否被点赞
        private List<GuidePictureData> piclist;//图片列表
        private Float score;//导游分数
        private String guidename;//导游名字
        private String level;//多游圈评级


        /**
         * Starts with the default nickname so a new entry already has a name, but setName can
         * still overwrite it with null or an empty string.
         */
        private String name = "游客";//用户昵称
        private String guide_head_pic;//导游头像 导游头像
        private String user_head_pic;//用户头像 用户头像

        private String url;//游圈二维码
        private String phone;//电话

        private Float user_score;//用户分数


        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        /**
         * Uses the is-prefix on a boxed Boolean and returns null when praised was never set.
         */
        public Boolean isPraised() {
            return praised;
        }

        public void setPraised(Boolean praised) {
            this.praised = praised;
        }

        public List<GuidePictureData> getPiclist() {
            return piclist;
        }

        public void setPiclist(List<GuidePictureData> piclist) {
            this.piclist = piclist;
        }

        public Float getScore() {
            return score;
        }

        public void setScore(Float score) {
            this.score = score;
        }

        public String getGuidename() {
            return guidename;
        }

        public void setGuidename(String guidename) {
            this.guidename = guidename;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getName() {
            // Null or an empty string is replaced by the default nickname and written back into
            // the field, so later reads see the default too. The "".equals check cannot throw on
            // null, and a name made only of spaces passes through unchanged.
            if ("".equals(name) || name == null) {
                name = "游客";
            }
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

        public String getGuide_head_pic() {
            return guide_head_pic;
        }

        public void setGuide_head_pic(String guide_head_pic) {
            this.guide_head_pic = guide_head_pic;
        }

        public String getUser_head_pic() {
            return user_head_pic;
        }

        public void setUser_head_pic(String user_head_pic) {
            this.user_head_pic = user_head_pic;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public Float getUser_score() {
            return user_score;
        }

        public void setUser_score(Float user_score) {
            this.user_score = user_score;
        }


    }

    /**
     * Paging envelope, also used as the payload of PersonCenterResponse, so any change here
     * affects both responses.
     */
    public static class TripInfoData {
        private Integer offset;
        private List<TripsInfo> trips;
        /**
         * Boxed and read through isHasmore. A null means the value was never set, so
         * Boolean.TRUE.equals(isHasmore()) avoids an unboxing failure.
         */
        private Boolean hasmore;

        public Integer getOffset() {
            return offset;
        }

        public void setOffset(Integer offset) {
            this.offset = offset;
        }

        public List<TripsInfo> getTrips() {
            return trips;
        }

        public void setTrips(List<TripsInfo> trips) {
            this.trips = trips;
        }

        public Boolean isHasmore() {
            return hasmore;
        }

        public void setHasmore(Boolean hasmore) {
            this.hasmore = hasmore;
        }
    }
}
