/*
 * Pages through a list of photos in a ViewPager, with one full-size ImageView per photo. setData
 * copies the given list into the adapter's own list. Because getItemPosition reports every page as
 * gone, each data change makes the pager destroy and rebuild all pages rather than keep images
 * from the old album.
 */
package top.talvenia.tourist.circlepage.photo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.circlepage.photo.model.PhotoInfo;
import top.talvenia.tourist.circlepage.photo.model.PhotosStore;
import top.talvenia.tourist.utils.image.PhotoLoader;

/**
 * 浏览大图：当前相册的每张图片一页
 */
public class BrowseViewPagerAdapter extends PagerAdapter {

    private Context mContext;

    private List<PhotoInfo> mData = new ArrayList<>();

    public BrowseViewPagerAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list empties the pager instead of failing.
     */
    public void setData(List<PhotoInfo> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the ImageView itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image path comes from PhotosStore.getDisplayPath for this photo and is handed to
        // PhotoLoader for the new view.
        PhotoLoader.getInstance().displayImage(PhotosStore.getInstance().getDisplayPath(mData.get(position)), imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the ImageView added in instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // 换相册后重新创建全部页面
        return POSITION_NONE;
    }
}
