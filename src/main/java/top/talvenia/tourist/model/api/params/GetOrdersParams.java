/*
 * Describes an order query: the tourist's phone, a type that chooses between history and
 * unfinished orders, start and length for paging the history, and a url field.
 */
package top.talvenia.tourist.model.api.params;

/**
 * 获取订单（历史订单分页，或未完成订单）
 */
public class GetOrdersParams extends BaseParams {
    private String phone;// 游客手机号码
    /**
     * start and length matter for the paged history case; unfinished orders are fetched without a
     * page window. Both default to 0 until set.
     */
    private int start;
    private int length;
    private int type;
    private String url;// 只在AES方式请求时使用

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
