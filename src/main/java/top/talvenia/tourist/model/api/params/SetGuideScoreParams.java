/*
 * Rates a guide for one order: a score, the order id, the tourist's phone and the ids of the
 * chosen comment templates.
 */
package top.talvenia.tourist.model.api.params;

import java.util.List;

/**
 * 给导游打分（1-5），并附上选中的评价模板id
 */
public class SetGuideScoreParams extends BaseParams {
    /**
     * score is a plain int that stays 0 until it is set.
     */
    private int score;
    private String orderid;
    private String phone;// 游客手机号码
    /**
     * The ids come from Comment.commentid in GetCommentListResponse. The list reference is stored
     * as given.
     */
    private List<Integer> commentidlist;// 最多3个

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<Integer> getCommentidlist() {
        return commentidlist;
    }

    public void setCommentidlist(List<Integer> commentidlist) {
        this.commentidlist = commentidlist;
    }
}
