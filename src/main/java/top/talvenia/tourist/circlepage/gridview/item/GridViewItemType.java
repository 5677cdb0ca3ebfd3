/*
 * Enumerates the two grid cell kinds, each carrying the layout resource id that getRid returns for
 * building that cell.
 */
package top.talvenia.tourist.circlepage.gridview.item;

import java.io.Serializable;

import top.talvenia.tourist.R;

public enum GridViewItemType implements Serializable {

    PICTURE(R.layout.grid_item_picture),
    ADD_PICTURE_ICON(R.layout.grid_item_add_picture);

    private final int mRid;

    GridViewItemType(int rid) {
        mRid = rid;
    }

    public int getRid() {
        return mRid;
    }
}
