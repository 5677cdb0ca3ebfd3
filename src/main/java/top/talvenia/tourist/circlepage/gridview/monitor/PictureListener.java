/*
 * Callbacks for an add-tile tap with count limits and for a finished upload.
 */
package top.talvenia.tourist.circlepage.gridview.monitor;

public interface PictureListener {
    public void onClickAddPicture(int maxCount, int currentCount);
    public void onUploadComplete(String picId);
}
