/*
 * Full-screen, swipeable viewer for a list of image URLs passed in the launching Intent.
 * createIntent packs a start index and the URL list, and onCreate reads them back. init builds one
 * LoadingPhotoView per URL, and an adapter then loads each image when its page is instantiated. A
 * counter text view tracks the current page as "n/total". Tapping a photo, clicking a page or
 * pressing the back button all finish the activity.
 */
package top.talvenia.tourist.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.utils.image.ImageUtil;

import uk.co.senab.photoview.LoadingPhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片集大图浏览的Activity
 */
public class ImageScanActivity extends Activity {

    private ViewPager viewPager;
    /**
     * Prebuilt page views, one per imgUrl entry at the same index; the adapter reuses these
     * instead of creating a view per page.
     */
    private List<LoadingPhotoView> list = new ArrayList<LoadingPhotoView>();
    private int startPosition;
    /**
     * Replaced in onCreate by the list from the Intent; its size sets how many views init builds
     * and the total in the counter text.
     */
    private List<String> imgUrl = new ArrayList<String>();
    // 提示指示器
    private TextView total;

    /**
     * The extra keys "position" and "imageUrls" must match the ones onCreate reads; position is
     * the zero-based index shown first.
     */
    public static Intent createIntent(Context context, int position, ArrayList<String> imageUrlList) {
        Intent intent = new Intent(context, ImageScanActivity.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("imageUrls", imageUrlList);
        return intent;
    }

    /**
     * Rebuilds the page views from the current imgUrl, so imgUrl must be set before this is
     * called.
     */
    public void init(int position) {
        this.list.clear();

        this.startPosition = position;
        for (int i = 0; i < imgUrl.size(); i++) {
            LoadingPhotoView imageView = new LoadingPhotoView(this);
            imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float v, float v2) {
                    finish();
                }
            });
            this.list.add(imageView);
        }
        // In onCreate, init runs before viewPager is looked up, so this branch is skipped there
        // and the start page is set after the adapter is attached.
        if (this.viewPager != null) {
            this.viewPager.setCurrentItem(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉activity的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scan_image_layout);
        Intent intent = getIntent();
        int position = intent.getIntExtra("position", 0);
        // Read back as a serializable extra, which matches the ArrayList stored by
        // putStringArrayListExtra in createIntent.
        this.imgUrl = (ArrayList<String>) intent.getSerializableExtra("imageUrls");
        this.init(position);
        this.total = (TextView) this.findViewById(R.id.totalNum);
        // The counter is one-based: a start index of 2 with 5 URLs shows "3/5".
        total.setText(startPosition+1+"/"+imgUrl.size());
        // With a single image the counter is hidden; INVISIBLE keeps its layout space.
        if(imgUrl.size() == 1) {
            this.total.setVisibility(View.INVISIBLE);
        } else {
            this.total.setVisibility(View.VISIBLE);
        }
        viewPager = (ViewPager) this.findViewById(R.id.fullScreenViewpager);
        viewPager.setAdapter(new ViewPagerAdapter());
        // Set after setAdapter so the pager has pages to move to.
        viewPager.setCurrentItem(startPosition);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Same one-based format as the initial text, so page index 0 of 5 reads "1/5".
                total.setText(position+1+"/"+imgUrl.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ImageView backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Hands out the views from list instead of inflating new ones; each page object is the view
     * itself.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The image is loaded each time a page is instantiated, including when the pager
            // re-creates a page it destroyed earlier.
            container.addView(list.get(position));
            String url = imgUrl.get(position);
            ImageUtil.loadBigImage(url, list.get(position),null);
            list.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            return list.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check works because instantiateItem returns the same view it added to
            // the container.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in list and is added again by instantiateItem
            // later.
            container.removeView(list.get(position));
        }
    }

}
