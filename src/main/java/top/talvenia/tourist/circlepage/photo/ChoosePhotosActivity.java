/*
 * Lets the user pick photos from the device's albums, or take new ones with the camera, up to a
 * maximum count, and hands back the chosen file paths. initView injects the views and wires this
 * activity as listener for every child view, then initData fills the shared PhotosStore singleton
 * and shows a default album. Every selection change goes through onAdd or onRemove, which keep the
 * store's selected list, the bottom strip and the on-disc copies in step. onUpload waits for those
 * copies to finish saving, then onUploadPhotos either starts a forwarded target intent or returns
 * the paths as a result. A browse mode overlays a pager on the list, and the back key leaves that
 * mode before it leaves the activity.
 */
package top.talvenia.tourist.circlepage.photo;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.photo.adapter.BrowseViewPagerAdapter;
import top.talvenia.tourist.circlepage.photo.model.OnActionListener;
import top.talvenia.tourist.circlepage.photo.model.PhotoInfo;
import top.talvenia.tourist.circlepage.photo.model.PhotosStore;
import top.talvenia.tourist.circlepage.photo.view.CameraAndPhotosListView;
import top.talvenia.tourist.circlepage.photo.view.MoreClickPopUp;
import top.talvenia.tourist.circlepage.photo.view.SelectedPhotosView;
import top.talvenia.tourist.utils.image.PhotoLoader;
import top.talvenia.tourist.utils.image.PhotoUtil;
import top.talvenia.tourist.widgets.AppTitleBar;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.XView;

/**
 * 相册界面
 *
 */
public class ChoosePhotosActivity extends Activity implements
        SelectedPhotosView.UploadPhotosCallBack,
        CameraAndPhotosListView.TakePhotoCallBack,
        OnActionListener,
        PhotosStore.OnSaveListener,
        CameraAndPhotosListView.OnBrowseDetailListener,
        View.OnClickListener {
    /**
     * Request code used by the startActivity helpers that expect a result, so callers can match it
     * in their own onActivityResult.
     */
    public static final int CHOOSE_PHOTO_CODE = 3;
    /**
     * Extra key holding the ArrayList of chosen paths, both in the returned result and in a
     * forwarded target intent.
     */
    public static final String IMAGES_PATH = "images_path";
    /**
     * Extra key for the selection limit read in initData; a missing extra gives 0.
     */
    public static final String MAX_COUNT = "max_count";
    /**
     * Extra key for a Parcelable Intent that, if present, is started with the chosen paths instead
     * of returning a result.
     */
    public static final String TARGET_INTENT = "target_intent";
    /**
     * Album names tried in this order by initDefaultAlbum before it falls back to the largest
     * album.
     */
    public static final String[] CAMARA_NAMES = {"Camera", "DCIM", "我的相机"};
    public static final int TAKE_PHOTO = 1;
    /**
     * Limit from the launching intent; onTakePhoto compares the selected count to it with
     * equality.
     */
    private int maxImageCount = 0;
    /**
     * File the camera capture is written to; kept across recreation under "cameraPath" because the
     * activity may be rebuilt while the camera app is in front.
     */
    private String picOutPath;
    // 已选择图片
    @Find(R.id.photos_selected)
    private SelectedPhotosView mSelectedPhotosView;
    // 显示图片列表
    @Find(R.id.photos_listview)
    private CameraAndPhotosListView mCameraAndPhotosListView;
    // 标题栏右侧的下拉
    private MoreClickPopUp mClickPopUp;
    @Find(R.id.title_bar)
    private AppTitleBar mTitleBar;
    /**
     * Photo shown in browse mode; null until the first browse, set by onBrowseDetailListener and
     * by page swipes.
     */
    private PhotoInfo mCurrentPhotoInfo;
    @Find(R.id.browse_actionbar)
    private View mBrowseActionbar;
    @Find(R.id.browse_select)
    private ImageView mSelectView;
    @Find(R.id.browse_unselect)
    private ImageView mUnselectView;
    @Find(R.id.browse_back)
    private TextView mBackView;
    private PhotosStore mPhotosStore;
    @Find(R.id.browse_viewpager)
    private ViewPager mViewPager;
    private BrowseViewPagerAdapter mBrowseViewPagerAdapter;
    /**
     * True while the browse overlay is visible; onKeyDown reads it.
     */
    private boolean mIsBrowse;
    /**
     * Created only when an upload has to wait for saving; a non-null value makes onSaveFinish
     * dismiss it and upload.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Created once and reused so onUpload can tell whether the hint is still on screen.
     */
    private Toast mToast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture path so a camera result arriving after recreation still finds its
        // file.
        if (savedInstanceState != null) {
            picOutPath = savedInstanceState.getString("cameraPath");
        }
        // Views must be injected before initData, which calls into them.
        initView();
        initData();
    }

    public void initView() {
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_select_layout);
        // Fills every @Find field from the layout root; all the setup calls after this depend on
        // those fields being set.
        XView.injectView(findViewById(R.id.select_view_root), this, ChoosePhotosActivity.class);
        initBrowseActionBar();
        initCameraAndPhotosListView();
        initSelectdPhotosView();
        initPagerAdapter();
        // Starts in list mode with the title bar visible.
        showBrowse(false);
        mTitleBar.setBarClickListener(new AppTitleBar.TitleBarClick() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                onBarRightClick();
            }
        });
    }

    private void initBrowseActionBar() {
        mSelectView.setOnClickListener(this);
        mUnselectView.setOnClickListener(this);
        mBackView.setOnClickListener(this);
    }

    private void initPagerAdapter() {
        mBrowseViewPagerAdapter = new BrowseViewPagerAdapter(this);
        mViewPager.setAdapter(mBrowseViewPagerAdapter);
        mViewPager.setOnPageChangeListener(new
                                                   MyOnPageChangeListener());
    }

    private void initSelectdPhotosView() {
        mSelectedPhotosView.setUploadPhotosCallBack(this);
        mSelectedPhotosView.setOnActionListener(this);
    }

    private void initCameraAndPhotosListView() {
        mCameraAndPhotosListView.setOnActionListener(this);
        mCameraAndPhotosListView.setOnBrowseDetailListener(this);
    }

    /**
     * INVISIBLE rather than GONE keeps each view's layout space, so switching modes doesn't resize
     * the list.
     */
    private void showBrowse(boolean isShow) {
        mIsBrowse = isShow;
        if (isShow) {
            mTitleBar.setVisibility(View.INVISIBLE);
            mBrowseActionbar.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setVisibility(View.VISIBLE);
            mBrowseActionbar.setVisibility(View.INVISIBLE);
            mViewPager.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // In browse mode, back only closes the overlay; otherwise default handling applies.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mIsBrowse) {
            showBrowse(false);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", picOutPath);
        // The cast requires the store's selected list to be an ArrayList, or this throws
        // ClassCastException.
        outState.putSerializable("srcPathList",
                (ArrayList<PhotoInfo>) mPhotosStore.getSelectPhotosList());
    }

    public void onBarRightClick() {
        // The popup is built once over the store's bucket map and reused; its item listener is set
        // again on each open.
        if (mClickPopUp == null) {
            mClickPopUp = new MoreClickPopUp(this, mPhotosStore,
                    mPhotosStore
                            .getBucketPhotosMap());
        }
        mClickPopUp.showMorePop(mTitleBar);
        mClickPopUp.setItemClick(new MoreClickPopUp.PopItemClick() {
            @Override
            public void popItemClick(String bucketName) {
                // Records the chosen album as current so browse mode and page changes index into
                // this same list.
                mCameraAndPhotosListView.setData(mPhotosStore
                        .getBucketPhotosMap().get(bucketName));
                mPhotosStore.setCurrentAlbum(bucketName);
            }
        });
    }

    // 初始化数据
    private void initData() {
        // The store is a process-wide singleton, set up here and torn down in onDestroy.
        mPhotosStore = PhotosStore.getInstance();
        mPhotosStore.init(this);
        if (getIntent() != null) {
            maxImageCount = getIntent().getIntExtra(MAX_COUNT, 0);
            mPhotosStore.setMaxSize(maxImageCount);
        }
        PhotoLoader.getInstance().init(this);
        mSelectedPhotosView.setPhotosStore();
        mCameraAndPhotosListView.setPhotosStore();
        // The bucket map must be filled here before initDefaultAlbum reads it below.
        mPhotosStore.loadOriginalPhotosPath();
        mPhotosStore.loadThumbnailPhotosPath();
        // initDefaultAlbum runs twice, and both calls return the same name as long as the map is
        // unchanged between them.
        mCameraAndPhotosListView
                .setData(mPhotosStore.getBucketPhotosMap().get(
                        initDefaultAlbum()));
        // default value
        mPhotosStore.setCurrentAlbum(initDefaultAlbum());
        mPhotosStore.setSaveListener(this);

    }

    /**
     * Returns the first CAMARA_NAMES entry present in the map; otherwise the album with the most
     * photos. The strict greater-than keeps the first of equal sizes in iteration order, so albums
     * A(3), B(5), C(5) give B if B is met first. An empty map, or only empty albums, gives null.
     */
    private String initDefaultAlbum() {
        for (String name : CAMARA_NAMES) {
            if (mPhotosStore.getBucketPhotosMap().get(name) != null) {
                return name;
            }
        }
        String result = null;
        int max = 0;
        for (String albumName : mPhotosStore.getBucketPhotosMap().keySet()) {
            if (mPhotosStore.getBucketPhotosMap().get(albumName).size() > max) {
                result = albumName;
                max = mPhotosStore.getBucketPhotosMap().get(albumName).size();
            }
        }
        return result;
    }

    public int getCurrentCount() {
        return mSelectedPhotosView.getCurrentCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With an SD card the camera already wrote the full image to picOutPath through
        // EXTRA_OUTPUT. Without one it returns a small Bitmap in the "data" extra, which is
        // compressed to picOutPath here before being added.
        if (requestCode == TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // 存在SDCard
            if (PhotoUtil.existsSDCard()) {
                onAdd(new PhotoInfo(picOutPath, true));
            } else {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                FileOutputStream out;
                try {
                    out = new FileOutputStream(picOutPath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    onAdd(new PhotoInfo(picOutPath, true));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The result goes to the fragment's onActivityResult; unlike the Context variant, a zero count
     * is not rejected.
     */
    public static void startActivity(Fragment fragment, int maxCount) {
        if (fragment != null && fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(),
                    ChoosePhotosActivity.class);
            intent.putExtra(ChoosePhotosActivity.MAX_COUNT, maxCount);
            fragment.startActivityForResult(intent, CHOOSE_PHOTO_CODE);
        }
    }


    /**
     * Does nothing for a null context, a zero count, or a context that is not an Activity, because
     * only an Activity can receive the result.
     */
    public static void startActivity(Context mContext, int maxCount) {
        if (mContext == null || maxCount == 0) {
            return;
        }
        Intent intent = new Intent(mContext, ChoosePhotosActivity.class);
        intent.putExtra(ChoosePhotosActivity.MAX_COUNT, maxCount);
        if(mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, CHOOSE_PHOTO_CODE);
        }

    }


    /**
     * Starts without expecting a result; the chosen paths reach targetIntent later in
     * onUploadPhotos.
     */
    public static void startActivity(Context context, Intent targetIntent, int count) {
        if (context == null || count == 0) {
            return;
        }
        Intent intent = new Intent(context, ChoosePhotosActivity.class);
        intent.putExtra(MAX_COUNT, count);
        intent.putExtra(TARGET_INTENT, targetIntent);
        context.startActivity(intent);

    }

    @Override
    public void onTakePhoto() {
        // Blocks the camera once the selection is full.
        if (mSelectedPhotosView.getCurrentCount() == maxImageCount) {
            Toast.makeText(ChoosePhotosActivity.this, "最多只能选择" + maxImageCount + "张照片!", Toast.LENGTH_LONG).show();
            return;
        }
        // nanoTime makes the file name unique per capture; any file already at that path is
        // deleted first.
        picOutPath = PhotoUtil.getPhotoPath(ChoosePhotosActivity.this)
                + System.nanoTime() + ".png";
        File file = new File(picOutPath);
        if (file.exists()) {
            file.delete();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 调用照相机
        if (isIntentAvailable(ChoosePhotosActivity.this, intent)) {
            // Without an SD card no output file is given, so the camera returns a thumbnail that
            // onActivityResult handles.
            if (PhotoUtil.existsSDCard()) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            }
            startActivityForResult(intent, TAKE_PHOTO);
        }
    }

    /**
     * True when at least one activity can handle the intent.
     */
    private boolean isIntentAvailable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }

    /**
     * With a target intent, FLAG_ACTIVITY_FORWARD_RESULT passes the result our caller awaits on to
     * the target, and this activity finishes. Otherwise the paths go back as RESULT_OK. Both casts
     * require an ArrayList.
     */
    public void onUploadPhotos(List<String> selectImgsPathList) {
        Intent targetIntent = getIntent().getParcelableExtra(TARGET_INTENT);
        if (targetIntent != null) {
            targetIntent.putStringArrayListExtra(IMAGES_PATH, (ArrayList<String>) selectImgsPathList);
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(targetIntent);
            ChoosePhotosActivity.this.finish();
        } else {
            Intent intent = new Intent();
            intent.putStringArrayListExtra(IMAGES_PATH,
                    (ArrayList<String>) selectImgsPathList);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private Toast getToast() {
        if (mToast == null) {
            mToast = Toast.makeText(getApplicationContext(), "拍张照吧!", Toast.LENGTH_LONG);
        }
        return mToast;
    }

    @Override
    public void onUpload() {
        // Three cases. Nothing selected shows the hint. Saving still running shows a dialog, and
        // onSaveFinish completes the upload. Otherwise it uploads now with the store's saved
        // paths.
        if (mPhotosStore.getSelectPhotosList().size() == 0) {
            // 避免上一个 toast 没关闭就启动新的
            // 系统显示的文字toast没有自己的View（getView()为null）
            if ((getToast().getView() == null || !getToast().getView().isShown()) && !isFinishing()) {
                getToast().show();
            }
        } else if (!mPhotosStore.isSaveFinish()) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("处理图片中...");
            mProgressDialog.show();
        } else {
            onUploadPhotos(mPhotosStore.getNewPhotosPath());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases both singletons, so the next launch sets them up again in initData.
        PhotoLoader.getInstance().destroy();
        PhotosStore.destroy();
        System.gc();
    }

    @Override
    public void onAdd(PhotoInfo photoInfo) {
        if (photoInfo != null && !mPhotosStore.getSelectPhotosList().contains
                (photoInfo)) {
            mPhotosStore.getSelectPhotosList().add(photoInfo);
            mSelectedPhotosView.updateBottomScroll(true);
            // 需要保存状态
            mPhotosStore.saveToDisc(photoInfo);
            updateSelectStatus();
        }

    }

    @Override
    public void onRemove(PhotoInfo photoInfo) {
        if (photoInfo != null && mPhotosStore.getSelectPhotosList().contains
                (photoInfo)) {
            mPhotosStore.getSelectPhotosList().remove(photoInfo);
            // The list view is told about the removal only when the photo id is an Integer.
            if (photoInfo.getPhotoId() instanceof Integer) {
                mCameraAndPhotosListView.onRemoveImage(photoInfo);
            }
            mSelectedPhotosView.updateBottomScroll(false);
            // 需要保存状态
            mPhotosStore.removeDiscFile(photoInfo);
            updateSelectStatus();
        }
    }

    @Override
    public void onSaveFinish() {
        if (mProgressDialog != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                    onUploadPhotos(mPhotosStore.getNewPhotosPath());
                }
            });
        }
    }

    @Override
    public void onBrowseDetailListener(PhotoInfo photoInfo) {
        mCurrentPhotoInfo = photoInfo;
        showBrowse(true);
        updateSelectStatus();
        mBrowseViewPagerAdapter.setData(mPhotosStore.getBucketPhotosMap()
                .get(mPhotosStore.getCurrentAlbum()));
        mViewPager.setCurrentItem(mPhotosStore.getBucketPhotosMap()
                .get(mPhotosStore.getCurrentAlbum()).indexOf(mCurrentPhotoInfo), false);

    }

    /**
     * Shows exactly one of the two icons to match the current photo; does nothing before any photo
     * is browsed.
     */
    private void updateSelectStatus() {
        if (mCurrentPhotoInfo != null) {
            mSelectView.setVisibility(mCurrentPhotoInfo.isSelected() ? View.VISIBLE : View.INVISIBLE);
            mUnselectView.setVisibility(mCurrentPhotoInfo.isSelected() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.browse_back://back
                showBrowse(false);
                break;
            case R.id.browse_unselect:
                // Checks the store's limit before marking the photo, so a full selection only
                // shows the toast.
                if (mPhotosStore.getSelectPhotosList().size() < mPhotosStore.getMaxSize()) {
                    mCurrentPhotoInfo.setSelected(true);
                    mCameraAndPhotosListView.notifyDataSetChanged();
                    onAdd(mCurrentPhotoInfo);
                } else {
                    Toast.makeText(ChoosePhotosActivity.this, "最多只能选择" + mPhotosStore.getMaxSize() + "张照片!", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.browse_select:
                // Clears the mark before onRemove, so updateSelectStatus there shows the unselect
                // icon.
                mCurrentPhotoInfo.setSelected(false);
                onRemove(mCurrentPhotoInfo);
                break;
        }
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            PhotoInfo photoInfo = mPhotosStore.getBucketPhotosMap()
                    .get(mPhotosStore.getCurrentAlbum()).get(i);
            if (photoInfo != null) {
                mCurrentPhotoInfo = photoInfo;
                updateSelectStatus();
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

}
