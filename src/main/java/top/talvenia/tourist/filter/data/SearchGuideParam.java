/*
 * Request for guides by name, carrying the tourist's phone, the search text and paging values.
 */
package top.talvenia.tourist.filter.data;

import top.talvenia.tourist.model.api.params.BaseParams;

/**
 * 按名字搜索导游
 */
public class SearchGuideParam extends BaseParams {
    private String phone;// 游客手机号码
    private String name;
    /**
     * page and pagesize are ints, so both are 0 unless set.
     */
    private int page;
    private int pagesize;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }
}
