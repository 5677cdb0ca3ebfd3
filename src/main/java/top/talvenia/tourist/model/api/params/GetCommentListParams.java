/*
 * Carries only the tourist's phone number when fetching the comment templates used for rating.
 */
package top.talvenia.tourist.model.api.params;

/**
 * 获取评价的模板
 */
public class GetCommentListParams extends BaseParams {
    private String phone;// 游客手机号码

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
