/*
 * Reply to an image upload: data wraps a list of PicUrl entries, each holding one address.
 */
package top.talvenia.tourist.model.api.response.CirclePageResponse;

import java.util.List;

import top.talvenia.tourist.model.api.response.BaseResponse;

/**
 * description: 上传图片的应答
 */
public class UpLoadImageResponse extends BaseResponse {
    private DataWrap data;

    public DataWrap getData() {
        return data;
    }

    public void setData(DataWrap data) {
        this.data = data;
    }

    public static class DataWrap {
        private List<PicUrl> piclist;

        public List<PicUrl> getPiclist() {
            return piclist;
        }

        public void setPiclist(List<PicUrl> piclist) {
            this.piclist = piclist;
        }
    }

    public static class PicUrl {
        /**
         * Each entry holds a single url, while PostCircleTripParam.PicData takes both a big and a
         * small address, so the caller decides how to fill the two.
         */
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
