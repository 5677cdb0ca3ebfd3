/*
 * A LinearLayout that shows a list of pictures as either one large image or a grid of up to nine
 * thumbnail cells. Construction inflates the layout, binds the click handlers and sizes the cells.
 * setImageData copies the list, then showImage chooses which cells are visible and fillData loads
 * the small URLs into those same cells. Two and four pictures use a two-per-row arrangement in
 * cells one, two, four and five. The other counts fill the cells in order. A tap maps its cell to
 * a picture index and opens ImageScanActivity over every large URL.
 */
package top.talvenia.tourist.circlepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.model.api.response.GuidePictureData;
import top.talvenia.tourist.utils.DensityUtil;
import top.talvenia.tourist.utils.image.ImageUtil;
import top.talvenia.tourist.widgets.ImageScanActivity;
import top.talvenia.tourist.xview.BindClick;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.NoProguard;
import top.talvenia.tourist.xview.XView;

@Inflater(R.layout.photo_layout_group)
public class ItemPhotoShowView extends LinearLayout implements NoProguard {
    /**
     * 单个可见
     */
    @Find(R.id.one_layout)
    private View mOneLayout;

    /**
     * Used when there is exactly one picture, and also for the placeholder when the list is empty.
     */
    @Find(R.id.image_one1)
    private ImageView mImageOne1;

    /**
     * 大于1 可见
     */
    @Find(R.id.other_layout)
    private View mOtherLayout;

    /**
     * Grid cells one to nine; each row's height is a third of the available width, and the
     * existing 2x2 comment treats cell four as the start of row two.
     */
    @Find(R.id.image_one3)
    private ImageView mImageOne3;

    @Find(R.id.image_two3)
    private ImageView mImageTwo3;

    @Find(R.id.image_three3)
    private ImageView mImageThr3;

    @Find(R.id.image_four3)
    private ImageView mImageFour3;

    @Find(R.id.image_five3)
    private ImageView mImageFive3;

    @Find(R.id.image_six3)
    private ImageView mImageSix3;

    @Find(R.id.image_seven3)
    private ImageView mImageSeven3;

    @Find(R.id.image_eight3)
    private ImageView mImageEight3;

    @Find(R.id.image_nine3)
    private ImageView mImageNine3;
    /**
     * The nine grid cells in order, used only for sizing; the single-image view is not included.
     */
    private ArrayList<ImageView> mImageViewList;

    /**
     * Owned copy refilled on every setImageData; click handlers read its size and contents at tap
     * time.
     */
    private List<GuidePictureData> mImageUrls = new ArrayList<>();

    /**
     * With an empty list this tap opens nothing, because imageScan skips empty lists.
     */
    @BindClick(R.id.image_one1)
    private void imageOne1Click(View v) {
        imageScan(0, mImageUrls);
    }

    @BindClick(R.id.image_one3)
    private void imageOne3Click(View v) {
        imageScan(0, mImageUrls);
    }

    @BindClick(R.id.image_two3)
    private void imageTwo3Click(View v) {
        imageScan(1, mImageUrls);
    }

    @BindClick(R.id.image_three3)
    private void imageThr3Click(View v) {
        imageScan(2, mImageUrls);
    }

    @BindClick(R.id.image_four3)
    private void imageFour3Click(View v) {
        // 2x2排列时第二行第一格显示第3张
        imageScan(mImageUrls.size() == 4 ? 2 : 3, mImageUrls);
    }

    /**
     * With four pictures this is row two's second cell, showing index 3; otherwise it shows index
     * 4.
     */
    @BindClick(R.id.image_five3)
    private void imageFive3Click(View v) {
        imageScan(mImageUrls.size() == 4 ? 3 : 4, mImageUrls);
    }

    @BindClick(R.id.image_six3)
    private void imageSix3Click(View v) {
        // Cells six to nine are shown only in the three-per-row grid, so the index is the cell
        // number minus one.
        imageScan(5, mImageUrls);
    }

    @BindClick(R.id.image_seven3)
    private void imageSeven3Click(View v) {
        imageScan(6, mImageUrls);
    }

    @BindClick(R.id.image_eight3)
    private void imageEight3Click(View v) {
        imageScan(7, mImageUrls);
    }

    @BindClick(R.id.image_nine3)
    private void imageNine3Click(View v) {
        imageScan(8, mImageUrls);
    }

    /**
     * All three constructors call init, so inflation and sizing happen whether the view is built
     * in code or from XML.
     */
    public ItemPhotoShowView(Context context) {
        super(context);
        init();
    }

    public ItemPhotoShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemPhotoShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View root = XView.inflaterView(this, ItemPhotoShowView.class);
        XView.bindClick(root, this, ItemPhotoShowView.class);
        mImageViewList = new ArrayList<>();
        mImageViewList.add(mImageOne3);
        mImageViewList.add(mImageTwo3);
        mImageViewList.add(mImageThr3);
        mImageViewList.add(mImageFour3);
        mImageViewList.add(mImageFive3);
        mImageViewList.add(mImageSix3);
        mImageViewList.add(mImageSeven3);
        mImageViewList.add(mImageEight3);
        mImageViewList.add(mImageNine3);
        // The row width is the screen width less a fixed 90dp margin.
        int width = DensityUtil.getScreenWidth(getContext()) - DensityUtil.dip2px(getContext(), 90);
        setImageSize(width);
    }

    private void setImageSize(int width) {
        for (ImageView v : mImageViewList) {
            // The cast needs each cell's parent to be a LinearLayout; any other parent throws
            // ClassCastException.
            LinearLayout.LayoutParams lp = (LayoutParams) v.getLayoutParams();
            // Same value for every cell; e.g. width 810 with dip2px(2) returning 6 gives 270 − 6 =
            // 264px. Only height is set, and layout is requested only when it changes.
            int height = width / 3 - DensityUtil.dip2px(getContext(), 2);
            if (lp.height != height) {
                lp.height = height;
                v.requestLayout();
            }
        }
    }


    /**
     * 设置图片
     *
     * @param data
     */
    public void setImageData(List<GuidePictureData> data) {
        // Hidden first; showImage shows it again for the one-picture and empty cases.
        mOneLayout.setVisibility(GONE);

        // data must be non-null: addAll(null) throws after the old list has already been cleared.
        mImageUrls.clear();
        mImageUrls.addAll(data);

        int type = mImageUrls.size();    // 获取图片类型

        // Empty list: single layout with the placeholder drawable; nothing is loaded.
        if (type <= 0) {
            showImage(1);
            mImageOne1.setImageDrawable(getResources().getDrawable(R.drawable.drawable_twelve));
        } else {
            showImage(type);
            fillData(type);
        }
    }

    private void fillData(int type) {
        for (int i = 0; i < mImageUrls.size(); i++) {
            Log.i("devuser", "small + " + mImageUrls.get(i).getSmallurl());
            Log.i("devuser", "big + " + mImageUrls.get(i).getBigurl());
        }
        // The placeholder is set first, and the view is held at 200dp tall by 100dp wide while
        // loading. On success it switches to wrap_content so the bitmap takes its own size.
        // Nothing happens on failure, so the box and placeholder remain.
        if (type == 1) {
            mImageOne1.setImageDrawable(getResources().getDrawable(R.drawable.drawable_twelve));
            ImageUtil.loadImage(mImageUrls.get(0).getSmallurl(), mImageOne1, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    ImageView imageView = (ImageView) view;
                    // This listener needs mImageOne1's parent to be a RelativeLayout, unlike the
                    // grid cells.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    lp.height = DensityUtil.dip2px(getContext(), 200);
                    lp.width = DensityUtil.dip2px(getContext(), 100);
                    imageView.setLayoutParams(lp);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    ImageView imageView = (ImageView) view;
                    imageView.setImageBitmap(bitmap);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    imageView.setLayoutParams(lp);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        } else if (type == 2 || type == 4) {
            if (mImageUrls.size() > 1) {
                ImageUtil.loadImage(mImageUrls.get(0).getSmallurl(), mImageOne3, null);
                ImageUtil.loadImage(mImageUrls.get(1).getSmallurl(), mImageTwo3, null);
            }
            if (mImageUrls.size() > 2) {
                ImageUtil.loadImage(mImageUrls.get(2).getSmallurl(), mImageFour3, null);
            }
            if (mImageUrls.size() > 3) {
                ImageUtil.loadImage(mImageUrls.get(3).getSmallurl(), mImageFive3, null);
            }
        } else if (type == 3 || type == 5 || type == 6 || type == 7 || type == 8 || type >= 9) {
            if (mImageUrls.size() > 1) {
                ImageUtil.loadImage(mImageUrls.get(0).getSmallurl(), mImageOne3, null);
                ImageUtil.loadImage(mImageUrls.get(1).getSmallurl(), mImageTwo3, null);
            }
            if (mImageUrls.size() > 2) {
                ImageUtil.loadImage(mImageUrls.get(2).getSmallurl(), mImageThr3, null);
            }
            if (mImageUrls.size() > 3) {
                ImageUtil.loadImage(mImageUrls.get(3).getSmallurl(), mImageFour3, null);
            }
            if (mImageUrls.size() > 4) {
                ImageUtil.loadImage(mImageUrls.get(4).getSmallurl(), mImageFive3, null);
            }
            if (mImageUrls.size() > 5) {
                ImageUtil.loadImage(mImageUrls.get(5).getSmallurl(), mImageSix3, null);
            }
            if (mImageUrls.size() > 6) {
                ImageUtil.loadImage(mImageUrls.get(6).getSmallurl(), mImageSeven3, null);
            }
            if (mImageUrls.size() > 7) {
                ImageUtil.loadImage(mImageUrls.get(7).getSmallurl(), mImageEight3, null);
            }
            if (mImageUrls.size() > 8) {
                ImageUtil.loadImage(mImageUrls.get(8).getSmallurl(), mImageNine3, null);
            }
        }
    }

    /**
     * setImageData always passes at least 1, so one of these branches runs.
     */
    private void showImage(int type) {
        if (type == 1) {
            mOneLayout.setVisibility(VISIBLE);
            mOtherLayout.setVisibility(GONE);
        } else if (type == 3 || type == 5 || type == 6 || type == 7 || type == 8 || type >= 9) {
            mOneLayout.setVisibility(GONE);
            mOtherLayout.setVisibility(VISIBLE);
            otherLayoutVisible(type);
        } else if (type == 2 || type == 4) {
            mOneLayout.setVisibility(GONE);
            mOtherLayout.setVisibility(VISIBLE);
            fourLayoutVisible(type);
        }
        requestLayout();
    }

    /**
     * Hiding every cell first keeps cells from an earlier, larger list from staying on screen.
     */
    private void fourLayoutVisible(int size) {
        otherImageGone();
        switch (size) {
            case 2:
                fourImageView2();
                break;
            case 4:
                fourImageView4();
                break;
        }
    }

    private void fourImageView2() {
        mImageOne3.setVisibility(VISIBLE);
        mImageTwo3.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the third slot's space in the row; row three stays GONE
        // and so collapses.
        mImageThr3.setVisibility(INVISIBLE);
    }

    private void fourImageView4() {
        fourImageView2();
        mImageFour3.setVisibility(VISIBLE);
        mImageFive3.setVisibility(VISIBLE);
        mImageSix3.setVisibility(INVISIBLE);
    }

    /**
     * Each builder extends the one below it, e.g. 7 → 6 → 5 → 3. Partial last rows get INVISIBLE
     * fillers; counts 1, 2 and 4 never reach here.
     */
    private void otherLayoutVisible(int size) {
        otherImageGone();
        switch (size) {
            case 3:
                otherImageVisible3();
                break;
            case 5:
                otherImageVisible5();
                break;
            case 6:
                otherImageVisible6();
                break;
            case 7:
                otherImageVisible7();
                break;
            case 8:
                otherImageVisible8();
                break;
            case 9:
                otherImageVisible9();
                break;
            default:
                // 超过9张时只显示前9张
                if (size > 9) {
                    otherImageVisible9();
                }
                break;
        }
    }

    private void otherImageGone() {
        mImageOne3.setVisibility(GONE);
        mImageTwo3.setVisibility(GONE);
        mImageThr3.setVisibility(GONE);
        mImageFour3.setVisibility(GONE);
        mImageFive3.setVisibility(GONE);
        mImageSix3.setVisibility(GONE);
        mImageSeven3.setVisibility(GONE);
        mImageEight3.setVisibility(GONE);
        mImageNine3.setVisibility(GONE);
    }

    private void otherImageVisible3() {
        mImageOne3.setVisibility(VISIBLE);
        mImageTwo3.setVisibility(VISIBLE);
        mImageThr3.setVisibility(VISIBLE);
    }

    private void otherImageVisible5() {
        otherImageVisible3();
        mImageFour3.setVisibility(VISIBLE);
        mImageFive3.setVisibility(VISIBLE);
        // A filler for the five-picture case, turned VISIBLE again by otherImageVisible6.
        mImageSix3.setVisibility(INVISIBLE);
    }

    private void otherImageVisible6() {
        otherImageVisible5();
        mImageSix3.setVisibility(VISIBLE);
    }

    private void otherImageVisible7() {
        otherImageVisible6();
        mImageSeven3.setVisibility(VISIBLE);
        mImageEight3.setVisibility(INVISIBLE);
        mImageNine3.setVisibility(INVISIBLE);
    }

    private void otherImageVisible8() {
        otherImageVisible7();
        mImageEight3.setVisibility(VISIBLE);
        mImageNine3.setVisibility(INVISIBLE);
    }

    private void otherImageVisible9() {
        otherImageVisible8();
        mImageNine3.setVisibility(VISIBLE);
    }

    /**
     * Collects the non-null large URLs in order and starts the viewer at position. A null or empty
     * list starts nothing.
     */
    private void imageScan(int position, List<GuidePictureData> url) {
        ArrayList<String> list;
        if (url != null && url.size() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < url.size(); i++) {
                if (url.get(i) != null && url.get(i).getBigurl() != null) {
                    list.add(url.get(i).getBigurl());
                }
            }
            Intent intent = ImageScanActivity.createIntent(getContext(), position, list);
            getContext().startActivity(intent);
        }
    }
}
