/*
 * Asks for the circle entries of one place, with the tourist's phone, a place id and a paging
 * offset.
 */
package top.talvenia.tourist.model.api.params.CirclePageParams;

import top.talvenia.tourist.model.api.params.BaseParams;

/**
 * 获取某地的游圈，offset用于翻页
 */
public class GetPlaceCircleParam extends BaseParams {
    private String phone;// 游客手机号码
    /**
     * Integer, so it can be left null, while offset is an int that stays 0 unless set.
     */
    private Integer placeid;
    private int offset;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getPlaceid() {
        return placeid;
    }

    public void setPlaceid(Integer placeid) {
        this.placeid = placeid;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
