/*
 * Serializable record for one photo in a picker. It holds an id fixed at construction from the
 * constructor's sourcePath and an output path filled in later. Callers toggle its selected and
 * finished flags.
 */
package com.ralratix.testtalk.chat.utils.image;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
    private String newPath;

    /**
     * Set only by the constructor and kept as a plain Object, so callers must know its real type.
     */
    private Object photoId;

    /**
     * 是否被选中
     */
    private boolean isSelected = false;

    /**
     * 是否完成
     */
    private boolean isFinish = false;

    public PhotoInfo(Object sourcePath, boolean isSelected) {
        photoId = sourcePath;
        this.isSelected = isSelected;
    }

    public String getNewPath() {
        return newPath;
    }

    public void setNewPath(String newPath) {
        this.newPath = newPath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public Object getPhotoId() {
        return photoId;
    }


    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    public boolean isFinish() {
        return isFinish;
    }
}
