/*
 * Lays out a photo picker as list rows of up to four square cells, mapping list row n to photos 4n
 * to 4n+3 of the list given to setData. Each bound cell carries an ImageViewTag that links its
 * image view and touch area to one PhotoInfo. Touch-area taps go through modifyImageState, which
 * flips the item's selection, refreshes the list and reports onAdd or onRemove to the action
 * listener. Image taps forward the item to the browse listener, and the capture button calls the
 * take-photo callback. setPhotosStore must run before getView binds any photo, because thumbnails
 * and original paths are read from that store.
 */
package top.talvenia.tourist.circlepage.photo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.photo.ChoosePhotosActivity;
import top.talvenia.tourist.circlepage.photo.model.OnActionListener;
import top.talvenia.tourist.circlepage.photo.model.PhotoInfo;
import top.talvenia.tourist.circlepage.photo.model.PhotosStore;
import top.talvenia.tourist.circlepage.photo.view.CameraAndPhotosListView;
import top.talvenia.tourist.utils.DensityUtil;
import top.talvenia.tourist.utils.image.ImageUtil;
import top.talvenia.tourist.utils.image.PhotoLoader;

/**
 * Shows photos in rows of four; the first row also holds the capture button.
 */
public class CustomImageAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Receives onAdd and onRemove from modifyImageState, so it must be set before any cell is
     * tapped.
     */
    private OnActionListener mOnActionListener;
    private CameraAndPhotosListView.OnBrowseDetailListener mOnBrowseDetailListener;
    private LayoutInflater mInflater;
    /**
     * One listener instance is shared by every touch area; it finds its cell's item through the
     * view's tag rather than through its position.
     */
    private CheckClickListener mCheckClickListener;
    private BrowseDetailListener mBrowseDetailListener;
    private List<PhotoInfo> mData;
    private CameraAndPhotosListView.TakePhotoCallBack takePhotoCallBack;
    private Activity mActivity;
    private PhotosStore mPhotosStore;

    public CustomImageAdapter(Context context) {
        mActivity = (Activity) context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCheckClickListener = new CheckClickListener();
        mBrowseDetailListener = new BrowseDetailListener();
    }

    @Override
    public int getCount() {
        // Row count is the photo count divided by four and rounded up, with at least one row so
        // the capture button still shows with no photos. For example, 9 photos give 9 / 4 = 2 plus
        // 1 for the remainder of 1, so 3 rows.
        int remainder = mData == null ? 0 : (mData.size() % 4);
        return mData == null || mData.size() <= 0 ? 1 : (mData.size() / 4) + (remainder > 0 ? 1 : 0);
    }

    /**
     * Takes a photo index, not a row index; getView calls it with position * 4 + k.
     */
    @Override
    public PhotoInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The list is held by reference, and the adapter changes the selection flag on its items in
     * place.
     */
    public void setData(List<PhotoInfo> data) {
        mData = data;
    }

    /**
     * Only clears the flag and redraws; unlike a tap through modifyImageState, it does not call
     * the action listener.
     */
    public void onRemoveImage(PhotoInfo item) {
        if (item != null && item.isSelected()) {
            item.setSelected(false);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.image_list_custom_item, parent, false);
            // The capture listener is attached only when the row is first inflated; recycled rows
            // keep it.
            convertView.findViewById(R.id.capture).setOnClickListener(this);
        }
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();

        // Four cells share the screen width less 20 dp. For example, on a 1080 px screen where 20
        // dp is 60 px, each cell is (1080 - 60) / 4 = 255 px square.
        int width = (screenWidth - DensityUtil.dip2px(convertView.getContext(), 20)) / 4;
        RelativeLayout.LayoutParams rlLp1 = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.custom_rl1).getLayoutParams();
        rlLp1.height = width;
        rlLp1.width = width;

        RelativeLayout.LayoutParams rlLp2 = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.custom_rl2).getLayoutParams();
        rlLp2.height = width;
        rlLp2.width = width;

        RelativeLayout.LayoutParams rlLp3 = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.custom_rl3).getLayoutParams();
        rlLp3.height = width;
        rlLp3.width = width;

        RelativeLayout.LayoutParams rlLp4 = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.custom_rl4).getLayoutParams();
        rlLp4.height = width;
        rlLp4.width = width;
        int margins = DensityUtil.dip2px(convertView.getContext(), 2);
        // Every layout value is set again in both branches because a recycled row may have been
        // row 0 before, or any other row.
        if (position == 0) {
            // Row 0 stacks its four cells as a 2 x 2 block, so it is two cells tall plus two gaps
            // of 2 * margins each. With width 255 and margins 6, that gives 255 * 2 + 24 = 534 px.
            convertView.getLayoutParams().height = width * 2 + margins * 4;
            convertView.findViewById(R.id.capture).setVisibility(View.VISIBLE);
            rlLp1.leftMargin = 0;
            rlLp1.topMargin = 0;
            rlLp2.leftMargin = rlLp1.leftMargin + width + margins * 2;
            rlLp2.topMargin = rlLp1.topMargin;
            rlLp3.leftMargin = 0;
            rlLp3.topMargin = rlLp1.topMargin + width + margins * 2;
            rlLp4.leftMargin = rlLp2.leftMargin;
            rlLp4.topMargin = rlLp3.topMargin;
        } else {
            convertView.getLayoutParams().height = margins * 2 + width;
            convertView.findViewById(R.id.capture).setVisibility(View.GONE);
            // Other rows place the four cells side by side, each gap being twice the margin. With
            // width 255 and margins 6, the left edges fall at 6, 273, 540 and 807.
            rlLp1.leftMargin = margins * 1;
            rlLp1.topMargin = 0;
            rlLp2.leftMargin = rlLp1.leftMargin + width + margins * 2;
            rlLp2.topMargin = 0;
            rlLp3.leftMargin = rlLp2.leftMargin + width + margins * 2;
            rlLp3.topMargin = 0;
            rlLp4.leftMargin = rlLp3.leftMargin + width + margins * 2;
            rlLp4.topMargin = 0;
        }

        // With no data the single row still shows the capture button, but all four cells are
        // hidden.
        if (mData == null) {
            convertView.findViewById(R.id.custom_rl1).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.custom_rl2).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.custom_rl3).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.custom_rl4).setVisibility(View.INVISIBLE);
        } else {
            // Cells past the end of the list are made invisible rather than gone, which keeps the
            // cell positions fixed in the last row.
            if (position * 4 < mData.size()) {
                ImageView imageView = (ImageView) convertView.findViewById(R.id.custom_image1);
                convertView.findViewById(R.id.custom_rl1).setVisibility(View.VISIBLE);
                feedImageView(imageView, getItem(position * 4),
                        convertView.findViewById(R.id.custom_unseleted1),
                        convertView.findViewById(R.id.custom_check1),
                        convertView.findViewById(R.id.mask1),
                        convertView.findViewById(R.id.touch_area1));
            } else {
                convertView.findViewById(R.id.custom_rl1).setVisibility(View.INVISIBLE);
            }

            if (position * 4 + 1 < mData.size()) {
                ImageView imageView = (ImageView) convertView.findViewById(R.id.custom_image2);
                convertView.findViewById(R.id.custom_rl2).setVisibility(View.VISIBLE);
                feedImageView(imageView, getItem(position * 4 + 1),
                        convertView.findViewById(R.id.custom_unseleted2),
                        convertView.findViewById(R.id.custom_check2),
                        convertView.findViewById(R.id.mask2),
                        convertView.findViewById(R.id.touch_area2));
            } else {
                convertView.findViewById(R.id.custom_rl2).setVisibility(View.INVISIBLE);
            }

            if (position * 4 + 2 < mData.size()) {
                ImageView imageView = (ImageView) convertView.findViewById(R.id.custom_image3);
                convertView.findViewById(R.id.custom_rl3).setVisibility(View.VISIBLE);
                feedImageView(imageView, getItem(position * 4 + 2),
                        convertView.findViewById(R.id.custom_unseleted3),
                        convertView.findViewById(R.id.custom_check3),
                        convertView.findViewById(R.id.mask3),
                        convertView.findViewById(R.id.touch_area3));
            } else {
                convertView.findViewById(R.id.custom_rl3).setVisibility(View.INVISIBLE);
            }

            if (position * 4 + 3 < mData.size()) {
                ImageView imageView = (ImageView) convertView.findViewById(R.id.custom_image4);
                convertView.findViewById(R.id.custom_rl4).setVisibility(View.VISIBLE);
                feedImageView(imageView, getItem(position * 4 + 3),
                        convertView.findViewById(R.id.custom_unseleted4),
                        convertView.findViewById(R.id.custom_check4),
                        convertView.findViewById(R.id.mask4),
                        convertView.findViewById(R.id.touch_area4));
            } else {
                convertView.findViewById(R.id.custom_rl4).setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    private void feedImageView(ImageView imageView, PhotoInfo item,
                               View unSelectedView, View checkView, View maskView, View touchArea) {
        // The image view's tag records the photo last bound to it. When the photo ID is unchanged,
        // only the selection overlays are refreshed and the image is not loaded again.
        ImageViewTag tag = (ImageViewTag) imageView.getTag();
        if (tag == null || !tag.item.getPhotoId().equals(item.getPhotoId())) {
            ImageViewTag newTag = new ImageViewTag(item,
                    unSelectedView,
                    checkView,
                    maskView);
            // The same tag object goes on both the touch area and the image view, so both click
            // listeners reach the same PhotoInfo.
            touchArea.setTag(newTag);
            touchArea.setOnClickListener(mCheckClickListener);
            imageView.setOnClickListener(mBrowseDetailListener);
            imageView.setTag(newTag);
            // Reads the thumbnail path by photo ID. This fails if setPhotosStore has not been
            // called.
            String path = (String) mPhotosStore.getThumbnail().get(item.getPhotoId());
            File file = null;
            if (path != null) {
                file = new File(path);
            }
            // Fall back to the original image when no usable thumbnail exists
            if (file == null || !file.exists() || !file.canRead() || !file.isFile() || file.length() <= 10) {
                String idPath = (String) mPhotosStore.getImageIdPath().get(item.getPhotoId());
                if (idPath != null) {
                    PhotoLoader.getInstance().displayImage(idPath, imageView);
                }
            } else {
                ImageUtil.loadImage("file://" + path, imageView, null);
            }
            // A selected photo shows its check mark and mask and hides the unselected marker; an
            // unselected one shows the reverse.
            newTag.unSelectedView.setVisibility(item.isSelected() ? View.INVISIBLE
                    : View.VISIBLE);
            newTag.checkView.setVisibility(item.isSelected() ? View.VISIBLE
                    : View.INVISIBLE);
            newTag.maskView.setVisibility(item.isSelected() ? View.VISIBLE
                    : View.INVISIBLE);
        } else {
            tag.unSelectedView.setVisibility(item.isSelected() ? View.INVISIBLE
                    : View.VISIBLE);
            tag.checkView
                    .setVisibility(item.isSelected() ? View.VISIBLE
                            : View.INVISIBLE);
            tag.maskView
                    .setVisibility(item.isSelected() ? View.VISIBLE
                            : View.INVISIBLE);
        }
    }

    /**
     * Binds one cell's PhotoInfo to the views that show its selection state.
     */
    private class ImageViewTag {
        private PhotoInfo item;
        private View unSelectedView;
        private View checkView;
        private View maskView;

        private ImageViewTag(PhotoInfo item, View unSelectedView, View checkView, View maskView) {
            this.item = item;
            this.unSelectedView = unSelectedView;
            this.checkView = checkView;
            this.maskView = maskView;
        }
    }

    public CameraAndPhotosListView.TakePhotoCallBack getTakePhotoCallBack() {
        return takePhotoCallBack;
    }

    public void setTakePhotoCallBack(CameraAndPhotosListView.TakePhotoCallBack takePhotoCallBack) {
        this.takePhotoCallBack = takePhotoCallBack;
    }

    /**
     * Only the capture button is registered here, so takePhotoCallBack must be set before it can
     * be tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.capture:
                takePhotoCallBack.onTakePhoto();
                break;
        }
    }


    /**
     * Takes the shared PhotosStore instance, which holds thumbnail and original paths and the
     * selection limit.
     */
    public void setPhotosStore() {
        this.mPhotosStore = PhotosStore.getInstance();
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    public void setOnBrowseDetailListener(CameraAndPhotosListView.OnBrowseDetailListener onBrowseDetailListener) {
        mOnBrowseDetailListener = onBrowseDetailListener;
    }

    /**
     * Works on any view whose tag is an ImageViewTag; other tags, or none, are ignored.
     */
    public void modifyImageState(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof ImageViewTag) {
            ImageViewTag imgTag = (ImageViewTag) tag;
            PhotoInfo item = imgTag.item;
            if (item != null) {
                if (item.isSelected()) {
                    // The list is redrawn before the listener is told, so the cell already shows
                    // the new state when onRemove runs.
                    item.setSelected(false);
                    notifyDataSetChanged();
                    mOnActionListener.onRemove(item);
                } else {
                    // Selecting is refused once the count reported by the hosting
                    // ChoosePhotosActivity reaches the store's limit. For example, with a limit of
                    // 9 and 9 already chosen, a tenth tap only shows a toast with that limit. The
                    // cast means the adapter must be created with that activity.
                    if (((ChoosePhotosActivity) mActivity).getCurrentCount() >= mPhotosStore.getMaxSize()) {
                        Toast.makeText(mActivity, "最多只能选择" + mPhotosStore.getMaxSize() + "张照片!", Toast.LENGTH_SHORT).show();
                    } else {
                        item.setSelected(true);
                        notifyDataSetChanged();
                        mOnActionListener.onAdd(item);
                    }
                }
            }
        }
    }

    /**
     * Touch areas route through modifyImageState so the same toggle can also be triggered from
     * outside the adapter.
     */
    private class CheckClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            modifyImageState(v);
        }
    }

    /**
     * Image taps open the photo's detail through the browse listener, which must be set before an
     * image is tapped.
     */
    private class BrowseDetailListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof ImageViewTag) {
                PhotoInfo item = ((ImageViewTag) v.getTag()).item;
                mOnBrowseDetailListener.onBrowseDetailListener(item);
            }
        }
    }
}
