/*
 * Declares a contract for lists of GridViewItemBean: add, insert by two positions, delete, clear,
 * swap two indexes and read back all items, plus a maximum-count setter, a PictureListener setter,
 * upload state and failure-count getters, and a list of image URL strings.
 */
package top.talvenia.tourist.circlepage.gridview.drag;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.circlepage.gridview.GridViewItemBean;
import top.talvenia.tourist.circlepage.gridview.monitor.PictureListener;

public interface DragGridViewAdapter {
	
	public void setMaxItemCount(int max);
	
	public int getUploadState();
	
	public void setPictureListener(PictureListener pictureListener);

	public boolean insertItemIndex(int insertPosition,int dragPosition);
	
	public void addItem(GridViewItemBean e);

	public void addItems(List<GridViewItemBean> collection);
	
	public void clearAndAddItems(List<GridViewItemBean> collection);
	
	public void delItem(int index);

	public void clearItems();

	public List<GridViewItemBean> getAllItem();

	public void changedItemIndex(int index1, int index2);
	
	public int getUploadFailedCount();
	
	public ArrayList<String> getAllImageUrl();
}
