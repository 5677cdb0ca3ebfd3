/*
 * Bean for one trip entry: a datetime string, a description, a list of picture beans, and a
 * reference time and cost, each with a getter and a setter. Every field is a reference type and
 * stays null until it is set.
 */
package top.talvenia.tourist.model.api.response;

import java.util.List;

/**
 * 导游的一条行程
 */
public class TripDetailData {
    private String datetime;// yyyy-MM-dd HH:mm:ss
    private String description;
    /**
     * Stays null until set, so a reply with no list reaches callers as null rather than as an
     * empty list.
     */
    private List<GuidePictureData> pic_list;
    /**
     * time and cost are both strings, so any arithmetic on them needs parsing by the caller.
     */
    private String time;// 参考用时，小时
    private String cost;// 参考费用，元

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<GuidePictureData> getPic_list() {
        return pic_list;
    }

    public void setPic_list(List<GuidePictureData> pic_list) {
        this.pic_list = pic_list;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }
}
