/*
 * A RelativeLayout that, in each constructor, inflates its annotated layout into itself and
 * receives its progress bar and photo view through @Find injection. It exposes both views and
 * forwards photo tap listeners to the photo view.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import top.talvenia.tourist.R;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.XView;

/**
 * 带progress bar的photo view
 */
@Inflater(R.layout.loading_photo_view_layout)
public class LoadingPhotoView extends RelativeLayout{

    @Find(R.id.progress_bar)
    private ProgressBar mBar;
    @Find(R.id.photo_view)
    private PhotoView mPhotoView;

    public LoadingPhotoView(Context context) {
        super(context);
        initView();
    }

    public LoadingPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadingPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Fills mBar and mPhotoView; if the layout lacks either id the field stays null, so the
        // getters return null and setOnPhotoTapListener throws.
        XView.inflaterView(this, LoadingPhotoView.class);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener){
        mPhotoView.setOnPhotoTapListener(listener);
    }

    /**
     * @return image view
     */
    public PhotoView getImageView(){
        return mPhotoView;
    }

    /**
     * @return progress bar
     */
    public ProgressBar getProgressBar(){
        return mBar;
    }
}
