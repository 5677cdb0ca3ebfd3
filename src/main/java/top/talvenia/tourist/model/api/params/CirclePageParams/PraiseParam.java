/*
 * Holds the parameters for a praise request: a phone, a tour id and a tour phone, a place id and
 * an order id, set one at a time through setters, next to the ticket that BaseParams fills in at
 * construction.
 */
package top.talvenia.tourist.model.api.params.CirclePageParams;

import top.talvenia.tourist.model.api.params.BaseParams;

public class PraiseParam extends BaseParams{
    private String phone;
    private String tourid;
    /**
     * This is a boxed Integer, unlike a plain int, so it stays null rather than 0 until it is set,
     * like the String fields.
     */
    private Integer placeid;
    private String tourphone;
    private String orderid;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTourid() {
        return tourid;
    }

    public void setTourid(String tourid) {
        this.tourid = tourid;
    }

    public Integer getPlaceid() {
        return placeid;
    }

    public void setPlaceid(Integer placeid) {
        this.placeid = placeid;
    }

    public String getTourphone() {
        return tourphone;
    }

    public void setTourphone(String tourphone) {
        this.tourphone = tourphone;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

}
