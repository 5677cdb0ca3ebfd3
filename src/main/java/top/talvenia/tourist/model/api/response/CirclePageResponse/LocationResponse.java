/*
 * Models a list of places. The response wraps a DataWrap whose placelist holds Data entries, each
 * with a place id, a name, an online value and a sort sequence. It only offers accessors and does
 * no sorting or filtering itself.
 */
package top.talvenia.tourist.model.api.response.CirclePageResponse;

import java.io.Serializable;
import java.util.List;

import top.talvenia.tourist.model.api.response.BaseResponse;

public class LocationResponse extends BaseResponse {
    private DataWrap data;

    public DataWrap getData() {
        return data;
    }

    public void setData(DataWrap data) {
        this.data = data;
    }


    /**
     * Implements Serializable, unlike DataWrap and the outer response, so single place entries can
     * go where a Serializable is required.
     */
    public static class Data implements Serializable {
        private String placeid;
        private String placename;
        private Integer online ;
        /**
         * Stored exactly as given; nothing in this file orders placelist by it.
         */
        private Integer sortseq;

        public String getPlaceid() {
            return placeid;
        }

        public void setPlaceid(String placeid) {
            this.placeid = placeid;
        }

        public String getPlacename() {
            return placename;
        }

        public void setPlacename(String placename) {
            this.placename = placename;
        }

        public Integer getOnline() {
            return online;
        }

        public void setOnline(Integer online) {
            this.online = online;
        }

        public Integer getSortseq() {
            return sortseq;
        }

        public void setSortseq(Integer sortseq) {
            this.sortseq = sortseq;
        }
    }

    public static class DataWrap {
        private List<Data> placelist;

        public List<Data> getPlacelist() {
            return placelist;
        }

        public void setPlacelist(List<Data> placelist) {
            this.placelist = placelist;
        }
    }
}
