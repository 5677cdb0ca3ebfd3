/*
 * Backs a picture grid whose cells are the picture items in itemList followed by the fixed entries
 * in actionItem, which by default hold one add-picture cell. New items go through addItemView,
 * which starts an upload through the PhotoUpload singleton and drops the add cell once the maximum
 * count is reached; delItem and clearItems put it back. Reordering swaps or moves entries within
 * itemList, and the cell at mHideIndex is drawn invisible. Upload progress is read back from each
 * item's picInfo state to give an overall status or a failure count.
 */
package top.talvenia.tourist.circlepage.gridview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.gridview.drag.DragGridViewAdapter;
import top.talvenia.tourist.circlepage.gridview.item.GridViewItemType;
import top.talvenia.tourist.circlepage.gridview.monitor.PictureListener;

public class GridViewAdapter extends BaseAdapter implements DragGridViewAdapter {

	private final Activity mActivity;
	private LayoutInflater inflater;
	/**
	 * 拖动变更
	 */
	private int mHideIndex = -1;
	/**
	 * 最大图片数量
	 */
	private int mMaxItemCount = 9;

	private PictureListener pictureListener;
	/**
	 * 拖动变更的
	 */
	private List<GridViewItemBean> itemList = Collections
			.synchronizedList(new ArrayList<GridViewItemBean>());
	/**
	 * 拖动不变更
	 */
	private final List<GridViewItemBean> actionItem = new ArrayList<GridViewItemBean>();

	public GridViewAdapter(Activity activity) {
		this(activity, true);
	}

	/**
	 * With showAddIcon false, addPictureIcon stays null, so the add cell never appears and the
	 * later remove and re-add steps change nothing.
	 */
	public GridViewAdapter(Activity activity, boolean showAddIcon) {
		mActivity = activity;
		inflater = LayoutInflater.from(activity);
		if (showAddIcon) {
			addPictureIcon = new GridViewItemBean();
			addPictureIcon.type = GridViewItemType.ADD_PICTURE_ICON;
			actionItem.add(addPictureIcon);
		}
	}

	@Override
	public void setMaxItemCount(int maxItemCount) {
		this.mMaxItemCount = maxItemCount;
	}

	public int getMaxItemCount() {
		return mMaxItemCount;
	}

	@Override
	public int getCount() {
		// Example: 3 pictures plus the add cell give 4 cells; at the default maximum the add cell
		// is gone, so 9 pictures give 9 cells.
		return itemList.size() + actionItem.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Inflates a fresh layout for the bean's type and stores the bean and its SquareGridView in a
	 * ViewHolder tag, which getView later checks before reusing the view.
	 */
	private View getItemViewByGridViewItemBean(GridViewItemBean gridViewItemBean) {
		GridViewItemType itemType = gridViewItemBean.type;
		Integer rid = itemType.getRid();
		View view = inflater.inflate(rid, null);
		ViewHolder viewHolder = new ViewHolder();
		SquareGridView squareGridView = (SquareGridView) view
				.findViewById(R.id.grid_view_item);
		viewHolder.gridViewItemBean = gridViewItemBean;
		viewHolder.squareGridViewItem = squareGridView;
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 隐藏指定位置的视图
	 */
	public void setHideIndex(int hide) {
		this.mHideIndex = hide;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewItemBean gridViewItemBean;
		if (position >= itemList.size()) {
			int p = position - itemList.size();// 修正两个列表角标的不一致
			gridViewItemBean = actionItem.get(p);
		} else {
			gridViewItemBean = itemList.get(position);
		}
		// Stamps the current grid position into the bean each time it is bound.
		gridViewItemBean.index = position;
		GridViewItemType itemType = gridViewItemBean.type;
		ViewHolder viewHolder;

		if (convertView == null || convertView.getTag() == null) {
			convertView = getItemViewByGridViewItemBean(gridViewItemBean);
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			// A recycled view is kept only when its holder's bean has the same type, because each
			// type inflates its own layout; otherwise a new view is built.
			viewHolder = (ViewHolder) convertView.getTag();
			// 重新构建View
			if (viewHolder == null
					|| itemType == null
					|| !itemType
							.equals(viewHolder.gridViewItemBean.type)) {
				convertView = getItemViewByGridViewItemBean(gridViewItemBean);
				viewHolder = (ViewHolder) convertView.getTag();
			}
		}

		// The holder's view is re-initialised with the current bean on every call, new or
		// recycled, and is given a reference back to this adapter.
		viewHolder.squareGridViewItem.inject(convertView);
		viewHolder.squareGridViewItem.resetView();
		viewHolder.squareGridViewItem.setGridViewAdapter(this);
		viewHolder.squareGridViewItem.initView(gridViewItemBean);

		// Visibility is set in both branches because a recycled view may still be INVISIBLE from
		// an earlier hidden position.
		if (mHideIndex == position && convertView != null) {
			convertView.setVisibility(View.INVISIBLE);
		} else {

			convertView.setVisibility(View.VISIBLE);

		}
		return convertView;
	}

	/**
	 * 获取上传状态
	 *
	 * @return 1.正在上传 2.全部上传成功 4.有上传失败
	 */
	@Override
	public int getUploadState() {
		// Scans in list order and stops at the first item that is ready, uploading or failed, so
		// that item alone decides: 1 for ready or uploading, 4 for failed, and 2 when none is
		// found, including an empty list. These match PhotoUploadListener's UPLOADING, COMPLETE
		// and FAILED values.
		int uploading = 2;
		for (GridViewItemBean item : itemList) {
			if (item.picInfo != null) {
				int state = item.picInfo.getState();
				if (state == PhotoUploadListener.UPLOADING
						|| state == PhotoUploadListener.READY) {
					uploading = 1;
					break;
				} else {
					if (state == PhotoUploadListener.FAILED){
						uploading = 4;
						break;
					}
				}
			}
		}
		return uploading;
	}

	@Override
	public void addItems(List<GridViewItemBean> gridViewItemBean) {
		if (gridViewItemBean != null) {
			if (gridViewItemBean.size() > 0) {
				for (GridViewItemBean bean : gridViewItemBean) {
					addItemView(bean);
				}
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public void addItem(GridViewItemBean gridViewItemBean) {
		addItemView(gridViewItemBean);
		notifyDataSetChanged();
	}

	@Override
	public void clearItems() {
		try {
			if (itemList != null) {
				itemList.clear();
			}
			// Puts the add cell back at the front of actionItem if the maximum had removed it.
			if (addPictureIcon != null && !actionItem.contains(addPictureIcon)) {
				actionItem.add(0, addPictureIcon);
			}
			notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	@Override
	public void clearAndAddItems(List<GridViewItemBean> gridViewItemBean) {
		// Bypasses addItemView, so no upload starts and neither the maximum nor the add cell is
		// checked.
		try {
			itemList.clear();
			itemList.addAll(gridViewItemBean);
			notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	public GridViewItemBean getItemByIndex(int index) {
		return itemList.size() > index ? itemList.get(index) : null;
	}

	private synchronized void addItemView(GridViewItemBean gridViewItemBean) {
		if (gridViewItemBean != null) {
			// At the limit the new bean is discarded; with the default 9, a tenth add is ignored.
			if (itemList.size() >= mMaxItemCount) {
				actionItem.remove(addPictureIcon);
			} else {
				if (gridViewItemBean.picInfo != null) {
					PhotoUpload postUploadPhoto = PhotoUpload
							.getInstance();
					// Uploads only when no listener is registered for the path, so re-adding a
					// picture that is already queued or running starts no second upload.
					if (gridViewItemBean.picInfo.getPicPath() != null
							&& postUploadPhoto
									.getListenerByPhotoPath(gridViewItemBean.picInfo
											.getPicPath()) == null) {
						postUploadPhoto.doUpload(gridViewItemBean.picInfo);
					}
				}
				itemList.add(gridViewItemBean);
				// Checked again after adding so the add cell disappears as soon as the count
				// reaches the maximum, e.g. on the ninth picture.
				if (itemList.size() >= mMaxItemCount) {
					actionItem.remove(addPictureIcon);
				}
			}
		}
	}

	public int getItemCount() {
		return itemList.size();
	}

	@Override
	public int getUploadFailedCount() {
		int failedCount = 0;
		for (GridViewItemBean bean : itemList) {
			if (bean.picInfo != null) {
				if (bean.picInfo.getState() == PhotoUploadListener.FAILED) {
					failedCount++;
				}
			}
		}
		return failedCount;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public List<GridViewItemBean> getAllItem() {
		// Returns the live list, not a copy, so changes by callers alter the grid's data without a
		// notify.
		return itemList;
	}

	@Override
	public synchronized void changedItemIndex(int index1, int index2) {
		if (itemList.size() > index1 && itemList.size() > index2 && index1 >= 0
				&& index2 >= 0) {
			GridViewItemBean f = itemList.get(index1);
			itemList.set(index1, itemList.get(index2));
			itemList.set(index2, f);
			notifyDataSetChanged();
		}
	}

	@Override
	public synchronized boolean insertItemIndex(int index1, int index2) {
		boolean result = false;
		// Returns false and changes nothing when either index falls outside itemList.
		if (itemList.size() > index1 && itemList.size() > index2 && index1 >= 0
				&& index2 >= 0) {
			GridViewItemBean temp = itemList.get(index1);
			// Moves the item at index1 to index2 by adjacent swaps, shifting the items between by
			// one: [A,B,C,D] moving 0 to 2 becomes [B,C,A,D], and the final set writes A where it
			// already is.
			if (index1 < index2) {
				for (int i = index1; i < index2; i++) {
					Collections.swap(itemList, i, i + 1);
				}
			} else if (index1 > index2) {
				for (int i = index1; i > index2; i--) {
					Collections.swap(itemList, i, i - 1);
				}
			}
			itemList.set(index2, temp);
			notifyDataSetChanged();
			result = true;
		}
		return result;
	}

	@Override
	public void delItem(int index) {
		if (index >= 0 && itemList.size() > index) {
			GridViewItemBean item = itemList.get(index);
			if (item.picInfo != null) {
				// Unregisters the path so the same picture can be uploaded again if it is added
				// later.
				PhotoUpload.getInstance().removeListener(item.picInfo.getPicPath());
			}
			itemList.remove(index);
			// Puts the add cell back at the front once the count drops below the maximum.
			if (addPictureIcon != null && itemList.size() < mMaxItemCount
					&& !actionItem.contains(addPictureIcon)) {
				actionItem.add(0, addPictureIcon);
			}
			notifyDataSetChanged();
			PhotoUpload postUploadPhoto = PhotoUpload
					.getInstance();
			// Deletes the picture's file from disk after the item has left the grid.
			postUploadPhoto.delPhoto(item.picInfo);
		}
	}

	@Override
	public ArrayList<String> getAllImageUrl() {
		ArrayList<String> list = new ArrayList<String>();
		for (GridViewItemBean bean : itemList) {
			// Only PICTURE cells with a path are listed, in grid order.
			if (bean.type == GridViewItemType.PICTURE
					&& bean.picInfo.getPicPath() != null) {
				list.add(bean.picInfo.getPicPath());
			}
		}
		return list;
	}

	public Activity getActivity() {
		return this.mActivity;
	}

	private class ViewHolder {
		GridViewItemBean gridViewItemBean;
		SquareGridView squareGridViewItem;
	}

	private GridViewItemBean addPictureIcon;

	@Override
	public void setPictureListener(PictureListener pictureListener) {
		this.pictureListener = pictureListener;
	}

	public PictureListener getPictureListener() {
		return pictureListener;
	}
}
