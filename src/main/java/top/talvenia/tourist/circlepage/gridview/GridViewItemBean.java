/*
 * Holds one grid cell: its kind, which defaults to a picture, its picture data, and its last bound
 * position.
 */
package top.talvenia.tourist.circlepage.gridview;

import java.io.Serializable;

import top.talvenia.tourist.circlepage.gridview.item.GridViewItemType;

public class GridViewItemBean implements Serializable {

	/**
	 * 在列表中的位置
	 */
	public int index;

	public GridViewItemType type = GridViewItemType.PICTURE;

	public PostPicInfo picInfo;

}
