/*
 * Serializable record of a single guide: position as latitude and longtitude strings, a name and
 * phone, years as a string, a status, a head picture, score count and sum, a list of comment tags,
 * a type, and a map of type tags keyed by integer. Both nested tag classes are Serializable as
 * well, because Java serialization needs every object reachable from the record to be
 * serializable. Writing it out also works only if the List and Map implementations held in
 * commentlist and taginfo are themselves serializable.
 */
package top.talvenia.tourist.model.api.response;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * guide
 *
 */
public class GuideDetailResponseDataGuideInfo implements Serializable{
    /**
     * The coordinates are kept as strings, so any maths on them needs parsing first.
     */
    private String latitude;
    private String longtitude;
    private String name;
    private String phone;
    private String guide_year;
    /**
     * Boxed, so it can be null; unboxing a null status into an int throws NullPointerException.
     */
    private Integer status;
    private String guide_head_pic;
    /**
     * scorenum and scoresum are separate boxed values, and either may be null when the server
     * omitted it; nothing here derives one from the other.
     */
    private Integer scorenum;
    private Integer scoresum;
    /**
     * Each entry pairs a comment text with its count.
     */
    private List<commentTag> commentlist;
    // 定义导游的类型
    private int guidetype;
    // 老虎标签，猴子标签
    private Map<Integer,TypeTag> taginfo;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGuide_year() {
        return guide_year;
    }

    public void setGuide_year(String guide_year) {
        this.guide_year = guide_year;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getGuide_head_pic() {
        return guide_head_pic;
    }

    public void setGuide_head_pic(String guide_head_pic) {
        this.guide_head_pic = guide_head_pic;
    }

    public Integer getScorenum() {
        return scorenum;
    }

    public void setScorenum(Integer scorenum) {
        this.scorenum = scorenum;
    }

    public Integer getScoresum() {
        return scoresum;
    }

    public void setScoresum(Integer scoresum) {
        this.scoresum = scoresum;
    }

    public List<commentTag> getCommentlist() {
        return commentlist;
    }

    public void setCommentlist(List<commentTag> commentlist) {
        this.commentlist = commentlist;
    }

    public int getGuidetype() {
        return guidetype;
    }

    public void setGuidetype(int guidetype) {
        this.guidetype = guidetype;
    }

    public Map<Integer, TypeTag> getTaginfo() {
        return taginfo;
    }

    public void setTaginfo(Map<Integer, TypeTag> taginfo) {
        this.taginfo = taginfo;
    }

    /**
     * Keep the lowercase class name as it is, because it appears in the commentlist type;
     * commentcnt is boxed and may be null.
     */
    public static class commentTag implements Serializable{
        private String comment;
        private Integer commentcnt;

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public Integer getCommentcnt() {
            return commentcnt;
        }

        public void setCommentcnt(Integer commentcnt) {
            this.commentcnt = commentcnt;
        }
    }

    // 定义标签类型
    public static class TypeTag implements Serializable{
        /**
         * A tag carries only this name string.
         */
        private String tagname;

        public String getTagname() {
            return tagname;
        }

        public void setTagname(String tagname) {
            this.tagname = tagname;
        }
    }

}
