/*
 * Request body for the local-services call, carrying the user id as phone and the numeric place id
 * on top of BaseParams.
 */
package top.talvenia.tourist.found;

import top.talvenia.tourist.model.api.params.BaseParams;

public class ServiceParam extends BaseParams {

    private String phone;

    private int placeid;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPlaceid() {
        return placeid;
    }

    public void setPlaceid(int placeid) {
        this.placeid = placeid;
    }
}
