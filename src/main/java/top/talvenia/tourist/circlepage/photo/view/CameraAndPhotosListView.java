/*
 * Shows the photo and camera grid as a divider-less list whose rows all come from a single
 * CustomImageAdapter created at construction. Every public method forwards to that adapter, and
 * the data-changing ones also refresh it at once. The hosting Context must implement
 * TakePhotoCallBack, because the constructors cast it and hand it to the adapter as the camera
 * handler.
 */
package top.talvenia.tourist.circlepage.photo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.List;

import top.talvenia.tourist.circlepage.photo.adapter.CustomImageAdapter;
import top.talvenia.tourist.circlepage.photo.model.OnActionListener;
import top.talvenia.tourist.circlepage.photo.model.PhotoInfo;

public class CameraAndPhotosListView extends ListView {

    private CustomImageAdapter mCustomImageAdapter;

    public CameraAndPhotosListView(Context context) {
        super(context);
        initView(context);
        initAdapter(context);
    }

    public CameraAndPhotosListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initAdapter(context);
    }

    public CameraAndPhotosListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        initAdapter(context);
    }

    /**
     * Clearing the divider and its height lets adapter rows sit flush, with no gap between them.
     */
    private void initView(Context context) {
        setDivider(null);
        setDividerHeight(0);
    }

    /**
     * Runs from each constructor, so the adapter exists before any public method can use it. If
     * the Context does not implement TakePhotoCallBack, construction fails with a
     * ClassCastException.
     */
    private void initAdapter(Context context) {
        mCustomImageAdapter = new CustomImageAdapter(context);
        setAdapter(mCustomImageAdapter);
        // the hosting context is expected to handle camera requests
        mCustomImageAdapter.setTakePhotoCallBack(((TakePhotoCallBack) context));
    }

    /**
     * Replaces the adapter's list and redraws in one call, so callers never need a separate
     * refresh.
     */
    public void setData(List<PhotoInfo> list) {
        mCustomImageAdapter.setData(list);
        mCustomImageAdapter.notifyDataSetChanged();
    }

    /**
     * Removal is done by the adapter, and the list is redrawn right away.
     */
    public void onRemoveImage(PhotoInfo photoInfo) {
        mCustomImageAdapter.onRemoveImage(photoInfo);
        mCustomImageAdapter.notifyDataSetChanged();
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        mCustomImageAdapter.setOnActionListener(onActionListener);
    }

    public void setOnBrowseDetailListener(OnBrowseDetailListener onBrowseDetailListener) {
        mCustomImageAdapter.setOnBrowseDetailListener(onBrowseDetailListener);
    }

    public void setPhotosStore() {
        mCustomImageAdapter.setPhotosStore();
    }

    /**
     * Lets callers refresh the rows after changing shared selection state outside this view.
     */
    public void notifyDataSetChanged() {
        mCustomImageAdapter.notifyDataSetChanged();
    }


    public interface TakePhotoCallBack {
        void onTakePhoto();
    }

    public interface OnBrowseDetailListener {
        void onBrowseDetailListener(PhotoInfo photoInfo);
    }
}
