/*
 * Holds two phone numbers and a paging window. phone identifies the caller, userphone names the
 * account whose circle posts are wanted, and offset with length select a slice of them.
 */
package top.talvenia.tourist.model.api.params.CirclePageParams;

import top.talvenia.tourist.model.api.params.BaseParams;

/**
 * 获取用户的游圈，userphone为要查看的用户
 */
public class PersonCenterParam extends BaseParams {
    private String phone;// 游客手机号码
    private String userphone;
    /**
     * length and offset are primitives, so an unset value reads as 0 rather than null.
     */
    private int length;
    private int offset;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserphone() {
        return userphone;
    }

    public void setUserphone(String userphone) {
        this.userphone = userphone;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
