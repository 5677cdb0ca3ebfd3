/*
 * Models the tag list for the left slide bar. The response holds a DataInfo whose taglist holds
 * TagInfo entries. Each tag has an id, a name, a special value, icon urls (one general icon and
 * two map icons, one for male and one for female) and its own pricing. Pricing fields are
 * primitives that default to 0, while tagid and special are boxed and stay null when absent.
 */
package top.talvenia.tourist.model.api.response;

import java.io.Serializable;
import java.util.List;

/**
 * description:左侧滑标签
 */

public class SlideBarConfigResponse extends BaseResponse {

    private DataInfo data;

    public DataInfo getData() {
        return data;
    }

    public void setData(DataInfo data) {
        this.data = data;
    }


    /**
     * Not Serializable, unlike TagInfo, so only single tags, not the whole wrapper, can go where a
     * Serializable is required.
     */
    public static class DataInfo{
        private List<TagInfo> taglist;

        public List<TagInfo> getTaglist() {
            return taglist;
        }

        public void setTaglist(List<TagInfo> taglist) {
            this.taglist = taglist;
        }
    }

    public static class TagInfo implements Serializable {
        private Integer tagid;
        private String tagname;
        /**
         * A boxed Integer whose values are not defined in this class; it is null when absent.
         */
        private Integer special;
        private String tagiconurl;
        /**
         * Two map icon urls are kept side by side, and choosing between them is left to callers.
         */
        private String tagmapiconurlmale;
        private String tagmapiconurlfemale;
        /**
         * First hour and each added hour are priced separately. For example, 100 and 60 would make
         * three hours cost 100 + 2 × 60 = 220 if a caller summed them that way, but no total is
         * computed here.
         */
        private int moneyonehour;//第一小时价格
        private int moneyonehourext;//追加小时价格
        /**
         * Same names as in PayInfoResponseData, but here they are held per tag.
         */
        private int minpersion;//最低人数
        private int safetypay;


        public Integer getTagid() {
            return tagid;
        }

        public void setTagid(Integer tagid) {
            this.tagid = tagid;
        }

        public String getTagname() {
            return tagname;
        }

        public void setTagname(String tagname) {
            this.tagname = tagname;
        }

        public Integer getSpecial() {
            return special;
        }

        public void setSpecial(Integer special) {
            this.special = special;
        }

        public String getTagiconurl() {
            return tagiconurl;
        }

        public void setTagiconurl(String tagiconurl) {
            this.tagiconurl = tagiconurl;
        }

        public String getTagmapiconurlmale() {
            return tagmapiconurlmale;
        }

        public void setTagmapiconurlmale(String tagmapiconurlmale) {
            this.tagmapiconurlmale = tagmapiconurlmale;
        }

        public String getTagmapiconurlfemale() {
            return tagmapiconurlfemale;
        }

        public void setTagmapiconurlfemale(String tagmapiconurlfemale) {
            this.tagmapiconurlfemale = tagmapiconurlfemale;
        }

        public int getMoneyonehour() {
            return moneyonehour;
        }

        public void setMoneyonehour(int moneyonehour) {
            this.moneyonehour = moneyonehour;
        }

        public int getMoneyonehourext() {
            return moneyonehourext;
        }

        public void setMoneyonehourext(int moneyonehourext) {
            this.moneyonehourext = moneyonehourext;
        }

        public int getMinpersion() {
            return minpersion;
        }

        public void setMinpersion(int minpersion) {
            this.minpersion = minpersion;
        }

        public int getSafetypay() {
            return safetypay;
        }

        public void setSafetypay(int safetypay) {
            this.safetypay = safetypay;
        }
    }

}
