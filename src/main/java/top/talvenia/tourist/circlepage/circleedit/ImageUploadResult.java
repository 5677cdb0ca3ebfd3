/*
 * Bean holding the list of per-file results for one post. Nothing here fills or checks the fields,
 * so result stays null until setResult is called.
 */
package top.talvenia.tourist.circlepage.circleedit;

import java.util.List;

/**
 * 一次发布的图片上传结果：每张图片的大图、小图各一条
 */
public class ImageUploadResult {

    private List<ImageResult> result;

    public List<ImageResult> getResult() {
        return result;
    }

    public void setResult(List<ImageResult> result) {
        this.result = result;
    }

    /**
     * 一个上传后的文件：地址、类型（big/small）、在所选图片中的序号
     */
    public static class ImageResult {
        private String path;
        private String type;
        /**
         * An unset index reads as 0, which looks the same as the first selected picture.
         */
        private int index;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
