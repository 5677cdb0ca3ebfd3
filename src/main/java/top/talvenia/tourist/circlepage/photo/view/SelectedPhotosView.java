/*
 * Shows a horizontal strip of fixed slots for the chosen photos plus a confirm button. The strip
 * reads the selection and the limit from the PhotosStore singleton. setPhotosStore must run first:
 * it binds the store, inflates one slot per allowed photo and sets the button label. After that,
 * updateBottomScroll fills the first slots from the selection and hides the rest. Slot cancel taps
 * go to OnActionListener.onRemove, and confirm taps go to UploadPhotosCallBack.onUpload.
 */
package top.talvenia.tourist.circlepage.photo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.photo.model.OnActionListener;
import top.talvenia.tourist.circlepage.photo.model.PhotoInfo;
import top.talvenia.tourist.circlepage.photo.model.PhotosStore;
import top.talvenia.tourist.utils.image.PhotoLoader;

public class SelectedPhotosView extends LinearLayout implements View.OnClickListener {
    private LinearLayout selected_images_container;
    private Context context;
    private HorizontalScrollView selected_images_horizontalsv;
    private PhotosStore mPhotosStore;
    private Button mConfirmBotton;
    private UploadPhotosCallBack uploadPhotosCallBack;

    private OnActionListener mOnActionListener;

    public SelectedPhotosView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SelectedPhotosView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SelectedPhotosView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Calling this more than once appends another full set of slots to the container.
     */
    public void setPhotosStore() {
        mPhotosStore = PhotosStore.getInstance();
        // The label shows the current count and the maximum on a second line, and it is rebuilt in
        // updateBottomScroll.
        mConfirmBotton.setText("确认" + "\n" + getCurrentCount() + "\\" + mPhotosStore.getMaxSize());
        initSelectedImagesViews();
    }

    /**
     * Requires setPhotosStore to have run, and the selection to be no larger than the number of
     * slots. For example, with a maximum of 9 and 3 selected, slots 0 to 2 are shown and slots 3
     * to 8 are set to GONE.
     */
    public void updateBottomScroll(boolean isMoveScrollView) {

        int i = 0;

        /** 更新缩略图并设置点击cancel后操作 */
        while (i < mPhotosStore.getSelectPhotosList().size()) {
            RelativeLayout viewgroup = (RelativeLayout) selected_images_container
                    .getChildAt(i);
            viewgroup.setVisibility(View.VISIBLE);
            PhotoLoader.getInstance().displayImage(
                    mPhotosStore.getDisplayPath(mPhotosStore
                            .getSelectPhotosList().get(i)),
                    (ImageView) viewgroup
                            .findViewById(R.id.thumb_image_view));
            View thumb_image_cancel = viewgroup
                    .findViewById(R.id.thumb_image_cancel);
            // The cancel button carries its PhotoInfo as a tag, so onClick knows which photo to
            // remove without any position lookup.
            thumb_image_cancel.setTag(mPhotosStore.getSelectPhotosList()
                    .get(i));
            thumb_image_cancel.setOnClickListener(this);

            i++;
        }
        int j = i;
        /** 隐藏掉不需要显示的ImageView*/
        while (j < mPhotosStore.getMaxSize()) {
            selected_images_container.getChildAt(j).setVisibility(
                    View.GONE);
            j++;
        }

        if (isMoveScrollView) {
            // Scrolling is posted so it runs after the newly shown slots have been laid out, which
            // puts the last one in view.
            selected_images_horizontalsv.post(new Runnable() {
                @Override
                public void run() {
                    selected_images_horizontalsv.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }
        mConfirmBotton.setText("确认" + "\n" + getCurrentCount() + "\\" + mPhotosStore.getMaxSize());

    }

    /**
     * The layout is inflated with this as its root, so its children become this view's children
     * and findViewById works on this directly.
     */
    public void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.ll_selected_images, this);
        selected_images_container = (LinearLayout) view.findViewById(R.id.selected_images_container);
        selected_images_horizontalsv = (HorizontalScrollView) findViewById(R.id.selected_images_horizontalsv);
        mConfirmBotton = (Button) findViewById(R.id.confirm_upload);
        mConfirmBotton.setOnClickListener(this);
    }

    /**
     * A null selection list counts as 0.
     */
    public int getCurrentCount() {
        return mPhotosStore.getSelectPhotosList() == null ? 0 : mPhotosStore.getSelectPhotosList().size();
    }

    private void initSelectedImagesViews() {
        for (int i = 0; i < mPhotosStore.getMaxSize(); i++) {
            LayoutInflater.from(context).inflate(R.layout.item_operating_img, selected_images_container);
        }
    }

    /**
     * The matching listener must be set before the user taps: cancel taps need the
     * OnActionListener and confirm taps need the UploadPhotosCallBack. A cancel tag that is not a
     * PhotoInfo is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.thumb_image_cancel:
                if (v.getTag() instanceof PhotoInfo) {
                    mOnActionListener.onRemove((PhotoInfo) v.getTag());
                }
                break;
            case R.id.confirm_upload:
                uploadPhotosCallBack.onUpload();
                break;
            default:
                break;
        }
    }

    public UploadPhotosCallBack getUploadPhotosCallBack() {
        return uploadPhotosCallBack;
    }

    public void setUploadPhotosCallBack(UploadPhotosCallBack uploadPhotosCallBack) {
        this.uploadPhotosCallBack = uploadPhotosCallBack;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.mOnActionListener = onActionListener;
    }


    public interface UploadPhotosCallBack {
        void onUpload();
    }
}
