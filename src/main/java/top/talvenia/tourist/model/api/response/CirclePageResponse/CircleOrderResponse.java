/*
 * Models a reply that lists the orders a tourist may write a circle post about. The payload nests
 * as data, then DataWrap, then orderlist. Each entry is an OrderDetail holding the order id, the
 * guide's name, phone and head picture, and the user name. Each level can be null, so callers must
 * check data before calling getOrderlist on it.
 */
package top.talvenia.tourist.model.api.response.CirclePageResponse;

import java.util.List;

import top.talvenia.tourist.model.api.response.BaseResponse;

/**
 * description: 可以发布游圈的订单
 */
public class CircleOrderResponse extends BaseResponse {
    private DataWrap data;

    public DataWrap getData() {
        return data;
    }

    public void setData(DataWrap data) {
        this.data = data;
    }

    /**
     * DataWrap adds one nesting level between data and the order list.
     */
    public static class DataWrap {
        private List<OrderDetail> orderlist;

        public List<OrderDetail> getOrderlist() {
            return orderlist;
        }

        public void setOrderlist(List<OrderDetail> orderlist) {
            this.orderlist = orderlist;
        }
    }

    public static class OrderDetail {
        /**
         * orderid, guidename and guidephone here line up with the same-named fields of
         * PostCircleTripParam, so a chosen entry can fill those fields of a new post.
         */
        private String orderid;
        private String guidename;
        private String guidephone;
        private String guide_head_pic;
        private String username;

        public String getOrderid() {
            return orderid;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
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

        public String getGuide_head_pic() {
            return guide_head_pic;
        }

        public void setGuide_head_pic(String guide_head_pic) {
            this.guide_head_pic = guide_head_pic;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
