/*
 * Holds the place list of a reply: data wraps placelist, and each Place pairs an int id with a
 * display name.
 */
package top.talvenia.tourist.found;

import java.io.Serializable;
import java.util.List;

import top.talvenia.tourist.model.api.response.BaseResponse;

/**
 * 有本地服务的地点
 */
public class LocalServicePlaceResponse extends BaseResponse {
    private DataInfo data;

    public DataInfo getData() {
        return data;
    }

    public void setData(DataInfo data) {
        this.data = data;
    }

    public static class DataInfo {
        private List<Place> placelist;

        public List<Place> getPlacelist() {
            return placelist;
        }

        public void setPlacelist(List<Place> placelist) {
            this.placelist = placelist;
        }
    }

    /**
     * Serializable, so a Place can travel as a Serializable extra; DataInfo and the response
     * itself are not.
     */
    public static class Place implements Serializable {
        /**
         * An int, so a missing id reads as 0.
         */
        private int placeid;
        private String placename;

        public int getPlaceid() {
            return placeid;
        }

        public void setPlaceid(int placeid) {
            this.placeid = placeid;
        }

        public String getPlacename() {
            return placename;
        }

        public void setPlacename(String placename) {
            this.placename = placename;
        }
    }
}
