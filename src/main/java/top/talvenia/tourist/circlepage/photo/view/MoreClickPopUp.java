/*
 * Builds a drop-down album picker from photos already grouped by bucket name. The constructor
 * turns each map entry into an AlbumInfo holding the name, the photo count and a cover path taken
 * from the PhotosStore, and it sizes the popup from the screen metrics. showMorePop then lists
 * those albums in a PopupWindow. Tapping a row sends the bucket name to the registered
 * PopItemClick and closes the popup.
 */
package top.talvenia.tourist.circlepage.photo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.photo.model.PhotoInfo;
import top.talvenia.tourist.circlepage.photo.model.PhotosStore;
import top.talvenia.tourist.utils.DensityUtil;
import top.talvenia.tourist.utils.image.ImageUtil;

public class MoreClickPopUp {
    private Context mContext;
    private PopupWindow mPopWindow;
    private LayoutInflater mLayoutInflater;
    /**
     * Albums in map iteration order; adapter positions and click positions both index this same
     * list.
     */
    private ArrayList<AlbumInfo> mData = new ArrayList<MoreClickPopUp.AlbumInfo>();
    private int mWidth;
    private int mHeight;

    private AlbumAdapter mAlbumAdapter;
    private PhotosStore mPhotosStore;

    /**
     * Each list in the map must be non-empty, because its first PhotoInfo supplies the album
     * cover.
     */
    public MoreClickPopUp(Context context, PhotosStore photosStore,
                          Map<String, List<PhotoInfo>> map) {
        this.mContext = context;
        this.mPhotosStore = photosStore;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // A 48dp action bar height is the fallback, used when the theme does not resolve
        // actionBarSize.
        int actionBarHeight = DensityUtil.dip2px(context, 48);
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        mWidth = dm.widthPixels;
        int statusBarHeight = 0;
        // The status bar height is read from the platform dimension resource when it exists, and
        // stays 0 otherwise.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        // Height is the screen height minus 80dp, the action bar and the status bar. For example,
        // with a 1920px screen at density 3, a 168px action bar and a 72px status bar, the height
        // is 1920 - 240 - 168 - 72 = 1440px.
        mHeight = DensityUtil.getScreenHeight(context) - DensityUtil.dip2px(context, 80) - actionBarHeight - statusBarHeight;

        for (Map.Entry<String, List<PhotoInfo>> entry : map.entrySet()) {
            AlbumInfo albumInfo = new AlbumInfo();
            albumInfo.setBucketName(entry.getKey());
            albumInfo.setBucketNum(entry.getValue().size());
            // The cached thumbnail of the first photo is preferred. If it is absent or its file is
            // gone, the full image path for the same photo id is used instead.
            String imagePath = mPhotosStore.getThumbnail().get(
                    entry.getValue().get(0).getPhotoId());
            if (imagePath == null || !new File(imagePath).exists()) {
                imagePath = mPhotosStore.getImageIdPath().get(
                        entry.getValue().get(0).getPhotoId());
            }
            albumInfo.setFirstPath(imagePath);
            mData.add(albumInfo);
        }
    }

    /**
     * Each call inflates a fresh layout, adapter and PopupWindow, so repeated calls build a new
     * popup each time. The window is focusable so it takes key and touch input while shown.
     */
    public void showMorePop(View parent) {
        ViewGroup viewGroup = (ViewGroup) mLayoutInflater.inflate(
                R.layout.title_pop_list, null, true);
        ListView listView = (ListView) viewGroup.findViewById(R.id.pop_list);
        mAlbumAdapter = new AlbumAdapter();
        listView.setAdapter(mAlbumAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                itemClick(position);
            }
        });
        mPopWindow = new PopupWindow(viewGroup, mWidth, mHeight, true);
        mPopWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopWindow.setFocusable(true);
        // A background drawable is set so outside touches and back can dismiss the popup;
        // transparency keeps the layout's own look.
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopWindow.setOutsideTouchable(true); // 设置外部触摸关闭ppw
        mPopWindow.showAsDropDown(parent);
        mPopWindow.update();
    }

    /**
     * When no PopItemClick is registered, a tap does nothing and the popup stays open.
     */
    private void itemClick(int position) {
        if (mPopItemClick != null) {
            String name = mData.get(position).getBucketName();
            mPopItemClick.popItemClick(name);
            mPopWindow.dismiss();
        }
    }

    private PopItemClick mPopItemClick;

    public void setItemClick(PopItemClick popItemClick) {
        this.mPopItemClick = popItemClick;
    }

    /**
     * Reads mData directly, so albums must be fully built by the constructor before the popup is
     * shown.
     */
    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.pop_list_item,
                        null, false);
            }
            ImageView imageView = (ImageView) convertView
                    .findViewById(R.id.pop_item_image);
            TextView categoryName = (TextView) convertView
                    .findViewById(R.id.pop_item_cate);
            TextView categoryNum = (TextView) convertView
                    .findViewById(R.id.pop_item_num);
            AlbumInfo albumInfo = mData.get(position);
            categoryName.setText(albumInfo.getBucketName());
            categoryNum.setText("(" + albumInfo.getBucketNum() + ")");
            ImageUtil.loadImage("file://" + albumInfo.getFirstPath(), imageView, null);
            return convertView;
        }

    }

    public interface PopItemClick {
        void popItemClick(String bucketName);
    }

    private class AlbumInfo {
        private String bucketName;
        private int bucketNum;
        private String firstPath;

        public String getBucketName() {
            return bucketName;
        }

        public void setBucketName(String bucketName) {
            this.bucketName = bucketName;
        }

        public int getBucketNum() {
            return bucketNum;
        }

        public void setBucketNum(int bucketNum) {
            this.bucketNum = bucketNum;
        }

        public String getFirstPath() {
            return firstPath;
        }

        public void setFirstPath(String firstPath) {
            this.firstPath = firstPath;
        }

    }
}
