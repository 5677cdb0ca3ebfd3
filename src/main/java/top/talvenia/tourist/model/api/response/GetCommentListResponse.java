/*
 * Reply listing the rating comment templates. data wraps models, a list of Comment entries that
 * each pair an int id with its text.
 */
package top.talvenia.tourist.model.api.response;

import java.util.List;

/**
 * 评价的模板
 */
public class GetCommentListResponse extends BaseResponse {
    private GetCommentListResponseData data;

    public GetCommentListResponseData getData() {
        return data;
    }

    public void setData(GetCommentListResponseData data) {
        this.data = data;
    }

    public static class GetCommentListResponseData {
        private List<Comment> models;

        public List<Comment> getModels() {
            return models;
        }

        public void setModels(List<Comment> models) {
            this.models = models;
        }
    }

    public static class Comment {
        /**
         * commentid is the value to put into SetGuideScoreParams.commentidlist when the tourist
         * picks this comment, at most three per rating.
         */
        private int commentid;
        private String comment;

        public int getCommentid() {
            return commentid;
        }

        public void setCommentid(int commentid) {
            this.commentid = commentid;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }
    }
}
