package top.talvenia.tourist.circlepage.photo.model;

/**
 * Used to do with checkbox actions.
 */

public interface OnActionListener{
    /**
     * when checkbox is selected, execute this method
     * @param photoInfo the current image information
     */
    void onAdd(PhotoInfo photoInfo);

    /**
     * when checkbox is canceled, execute this method
     * @param photoInfo the current image information
     */
    void onRemove(PhotoInfo photoInfo);
}
