/*
 * Request for guides that match chosen conditions: the tourist's phone and position, a list of
 * name/value pairs for the conditions, and the sort order, each with a getter and setter.
 */
package top.talvenia.tourist.filter.data;

import java.util.List;

import top.talvenia.tourist.model.api.params.BaseParams;

/**
 * 按条件筛选导游，selections中的名字有placeid、sex、type以及筛选项的selectiondbname
 */
public class RequestGuideParam extends BaseParams {
    private String phone;// 游客手机号码
    private String latitude;
    private String longtitude;
    /**
     * Each entry pairs one condition name with one chosen value, for example selectionname "sex"
     * with the value taken from a filter option.
     */
    private List<Value> selections;
    private String sortby;// distance 或 score

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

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

    public List<Value> getSelections() {
        return selections;
    }

    public void setSelections(List<Value> selections) {
        this.selections = selections;
    }

    public String getSortby() {
        return sortby;
    }

    public void setSortby(String sortby) {
        this.sortby = sortby;
    }

    /**
     * Keyed by selectionname where FilterResponseData.Value uses name, so the two types are not
     * interchangeable.
     */
    public static class Value {
        private String selectionname;
        private String value;

        public String getSelectionname() {
            return selectionname;
        }

        public void setSelectionname(String selectionname) {
            this.selectionname = selectionname;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
