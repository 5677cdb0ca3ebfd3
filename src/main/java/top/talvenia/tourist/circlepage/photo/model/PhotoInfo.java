package top.talvenia.tourist.circlepage.photo.model;

import java.io.Serializable;

/**
 * Save photo information
 */

public class PhotoInfo implements Serializable{
    /**
     * Set just before the save task is queued, so it is known before the file exists.
     */
    private String newPath;
    private boolean isSelected = false;
    /**
     * Only set true after the scaled copy is written; removeDiscFile sets it back to false.
     */
    private boolean isFinish = false;
    /**
     * Either an Integer media store image id or a String file path; PhotosStore branches on this
     * type.
     */
    private Object photoId;

    public PhotoInfo(Object photoId, boolean isSelected) {
        this.photoId = photoId;
        this.isSelected = isSelected;
    }

    /**
     * get photo destination path
     * @return the path string
     */
    public String getNewPath() {
        return newPath;
    }

    /**
     * set photo destination path
     * @param newPath string
     */
    public void setNewPath(String newPath) {
        this.newPath = newPath;
    }

    /**
     * get checkbox state
     * @return boolean
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * set checkbox state
     * @param selected boolean
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * get photo source path, all kinds
     * @return Object
     */
    public Object getPhotoId() {
        return photoId;
    }

    /**
     * set saving photo operation finish state
     * @param finish boolean
     */
    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    /**
     * get saving photo operation finish state
     * @return boolean
     */
    public boolean isFinish() {
        return isFinish;
    }
}
