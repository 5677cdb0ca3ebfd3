/*
 * Grid cell that shows one picture and a delete control. initView stores the bean, shows the
 * delete view, attaches the shared click listener and loads the picture from its local path, while
 * resetView hides the upload error and progress views. A delete click asks the adapter to remove
 * the item at the stored bean's index, and getViewIndex reports that same index.
 */
package top.talvenia.tourist.circlepage.gridview.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.gridview.GridViewAdapter;
import top.talvenia.tourist.circlepage.gridview.GridViewItemBean;
import top.talvenia.tourist.circlepage.gridview.SquareGridView;
import top.talvenia.tourist.utils.image.ImageUtil;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.XView;

public class PictureItemView extends SquareGridView {

    @Find(R.id.image_view)
    public ImageView imageView;

    @Find(R.id.photo_upload_err)
    public View uploadErrView;

    @Find(R.id.pic_progressbar)
    public ProgressBar progressbar;

    @Find(R.id.del_img)
    public View delImg;

    /**
     * Set by initView; until then a delete click does nothing and getViewIndex returns -1.
     */
    private GridViewItemBean mItemBean;

    public PictureItemView(Context context) {
        super(context);
        init(context, null);
    }

    public PictureItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    public PictureItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
    }

    @Override
    public void inject(View convertView) {
        XView.injectView(convertView, this, PictureItemView.class);
    }

    @Override
    public void resetView() {
        // Both views are hidden on every reset, and nothing in this class shows them again.
        if (this.uploadErrView != null) {
            this.uploadErrView.setVisibility(View.GONE);
        }

        if (this.progressbar != null) {
            this.progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView(GridViewItemBean itemBean) {

        mItemBean = itemBean;
        if (delImg != null) {
            delImg.setVisibility(VISIBLE);
            delImg.setOnClickListener(listener);
        }

        if (this.imageView != null) {
            this.imageView.setOnClickListener(listener);
        }

        showPicture();
    }

    @Override
    public int getViewIndex() {
        return mItemBean != null ? mItemBean.index : -1;
    }

    private OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image_view: {
                    v.setEnabled(false);
                    v.setEnabled(true);
                    break;
                }

                case R.id.del_img: {
                    if (mItemBean != null) {
                        // The index is read from the bean at click time, so the adapter is asked
                        // to remove whatever position the bean holds at that moment.
                        int currIndex = mItemBean.index;

                        GridViewAdapter adapter = getGridViewAdapter();
                        if (adapter != null) {
                            adapter.delItem(currIndex);
                        }
                    }
                    break;
                }
            }
        }
    };

    private void showPicture() {
        // Nothing is loaded unless the bean, its picture info and the path are all present;
        // imageView is then left as it was.
        if (mItemBean != null && mItemBean.picInfo != null && mItemBean.picInfo.getPicPath() != null) {

            if (imageView != null) {
                ImageUtil.loadImage("file://" + mItemBean.picInfo.getPicPath(), imageView, null);
            }

        }
    }

}
