/*
 * Holds a guide-list reply: data wraps guidelist, and each GuideListData entry gives a guide's
 * phone, name, head picture, score fields, languages, tags and an optional distance. Every level
 * is a plain getter-and-setter holder.
 */
package top.talvenia.tourist.filter.data;

import java.util.List;

import top.talvenia.tourist.model.api.response.BaseResponse;

/**
 * 筛选或搜索到的导游列表
 */
public class RequestGuideResponse extends BaseResponse {
    /**
     * null when the reply has no data object, so check it before reaching guidelist.
     */
    private DataInfo data;

    public DataInfo getData() {
        return data;
    }

    public void setData(DataInfo data) {
        this.data = data;
    }

    public static class DataInfo {
        private List<GuideListData> guidelist;

        public List<GuideListData> getGuidelist() {
            return guidelist;
        }

        public void setGuidelist(List<GuideListData> guidelist) {
            this.guidelist = guidelist;
        }
    }

    public static class GuideListData {
        private String phone;
        private String name;
        private String guide_head_pic;
        /**
         * scoresum and scorenum are ints, so a score missing from the reply reads as 0, not null.
         */
        private int scoresum;
        private int scorenum;
        /**
         * Both lists may be null when absent, so check them before iterating.
         */
        private List<String> languagelist;
        private List<String> taglist;
        /**
         * A boxed Double so a missing distance stays null; unboxing it into a double without a
         * check throws NullPointerException. A value of 1.5 means one and a half kilometres.
         */
        private Double distance;// 单位km，可能为空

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

        public String getGuide_head_pic() {
            return guide_head_pic;
        }

        public void setGuide_head_pic(String guide_head_pic) {
            this.guide_head_pic = guide_head_pic;
        }

        public int getScoresum() {
            return scoresum;
        }

        public void setScoresum(int scoresum) {
            this.scoresum = scoresum;
        }

        public int getScorenum() {
            return scorenum;
        }

        public void setScorenum(int scorenum) {
            this.scorenum = scorenum;
        }

        public List<String> getLanguagelist() {
            return languagelist;
        }

        public void setLanguagelist(List<String> languagelist) {
            this.languagelist = languagelist;
        }

        public List<String> getTaglist() {
            return taglist;
        }

        public void setTaglist(List<String> taglist) {
            this.taglist = taglist;
        }

        public Double getDistance() {
            return distance;
        }

        public void setDistance(Double distance) {
            this.distance = distance;
        }
    }
}
