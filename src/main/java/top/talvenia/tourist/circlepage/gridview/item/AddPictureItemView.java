/*
 * Grid cell that serves as the add-picture tile. inject binds the annotated fields from the cell's
 * layout through XView, and resetView and initView then make the add area visible. initView also
 * wires a click listener that passes the adapter's maximum and current item counts to its
 * PictureListener. A touch listener and onInterceptTouchEvent set the button image on press,
 * release and cancel. getViewIndex reports -1, so this tile is never matched to a bean index.
 */
package top.talvenia.tourist.circlepage.gridview.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.gridview.GridViewAdapter;
import top.talvenia.tourist.circlepage.gridview.GridViewItemBean;
import top.talvenia.tourist.circlepage.gridview.SquareGridView;
import top.talvenia.tourist.circlepage.gridview.monitor.PictureListener;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.XView;

public class AddPictureItemView extends SquareGridView {

    /**
     * Bound by inject; every use below checks for null, so calls made before binding, or on a
     * layout without these ids, skip the work.
     */
    @Find(R.id.photo_add_view)
    public View addPhotoView;

    @Find(R.id.photo_add_button)
    public ImageView addPhotoButton;

    public AddPictureItemView(Context context) {
        super(context);
        init(context);
    }

    public AddPictureItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddPictureItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

    }

    @Override
    public void inject(View convertView) {
        XView.injectView(convertView, this, AddPictureItemView.class);
    }

    @Override
    public void resetView() {
        if (addPhotoView != null) {
            addPhotoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initView(GridViewItemBean itemBean) {
        if (addPhotoView != null) {
            addPhotoView.setVisibility(View.VISIBLE);
            addPhotoView.setOnClickListener(listener);
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs and the click listener set above still fires.
            addPhotoView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (addPhotoButton != null && getContext() != null) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:{
                                addPhotoButton.setImageResource(R.drawable.add_icon);
                                break;
                            } case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:{
                                addPhotoButton.setImageResource(R.drawable.add_icon);
                                break;
                            }
                        }
                    }

                    return false;
                }
            });
        }
    }

    @Override
    public int getViewIndex() {
        // -1 is the same no-index value PictureItemView returns when it has no bean.
        return -1;
    }

    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.photo_add_view : {

                    GridViewAdapter adapter = getGridViewAdapter();
                    if (adapter != null) {
                        int count = adapter.getItemCount();
                        PictureListener pictureListener = adapter.getPictureListener();
                        if (pictureListener != null) {
                            // For example, with a maximum of 9 and 3 items already in the adapter,
                            // the listener receives (9, 3), leaving room for 6 more.
                            pictureListener.onClickAddPicture(adapter.getMaxItemCount(), count);
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // A cancel that reaches this container also resets the button image; calling super keeps
        // the default interception decision unchanged.
        if (ev != null && addPhotoButton != null && getContext() != null) {
            if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                addPhotoButton.setImageResource(R.drawable.add_icon);
            }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
