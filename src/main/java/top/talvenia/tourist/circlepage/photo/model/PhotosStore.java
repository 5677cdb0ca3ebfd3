/*
 * Loads the device's media-store images grouped by bucket name, along with maps from image id to
 * file path and to thumbnail path, and writes scaled, rotated JPEG copies of chosen photos on a
 * single background thread. getInstance returns the shared object, and init must run before any
 * other method because it creates the maps, the selection list and the executor.
 * loadOriginalPhotosPath and loadThumbnailPhotosPath fill the maps that checkPathValid and
 * getDisplayPath read. Each saveToDisc task marks its PhotoInfo finished on success, and at the
 * end of every task the save listener is called if all selected photos are finished.
 */
package top.talvenia.tourist.circlepage.photo.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import top.talvenia.tourist.utils.image.ImageProcessor;
import top.talvenia.tourist.utils.image.PhotoUtil;

/**
 * Singleton class
 */

public class PhotosStore {
    /**
     * Size limit passed to ImageProcessor.scaleAndRotate for every saved copy.
     */
    public static final int REQUEST_MAX_HEIGHT_WIDTH = 640;

    /**
     * volatile so the double-checked locking in getInstance never publishes a partly constructed
     * object to another thread.
     */
    private static volatile PhotosStore instance;
    /**
     * One worker thread, so queued saves run one at a time in the order they were submitted.
     */
    private static final int POOL_SIZE = 1;

    /**
     * Bucket name to its photos, filled by loadOriginalPhotosPath in cursor order, newest added
     * first.
     */
    private Map<String, List<PhotoInfo>> mBucketPhotosMap;
    /**
     * Media-store image id to full file path, used to resolve Integer photo ids in checkPathValid
     * and getDisplayPath.
     */
    private Map<Integer, String> mImageIdPath;
    private Map<Integer, String> mThumbnail;
    private String mCurrentAlbum;
    private int maxSize;
    /**
     * Photos currently chosen; isSaveFinish and getNewPhotosPath walk it, and each save task
     * checks membership to drop copies of photos deselected while queued.
     */
    private List<PhotoInfo> mSelectPhotosList;

    private ExecutorService executorService;

    private OnSaveListener mSaveListener;

    private Context mContext;

    /**
     * The lock is taken only while instance is null; the second check inside it stops two threads
     * that both passed the first check from each constructing an object.
     */
    public static PhotosStore getInstance(){
        if (instance == null){
            synchronized (PhotosStore.class){
                if (instance == null){
                    instance = new PhotosStore();
                }
            }
        }
        return instance;
    }

    /**
     * Calling this again starts over with empty maps, an empty selection list and a new executor.
     */
    public void init(Context context){
        mContext = context;
        mBucketPhotosMap = new HashMap<>();
        mImageIdPath = new HashMap<>();
        mThumbnail = new HashMap<>();
        mSelectPhotosList = new ArrayList<>();

        // Core and maximum size are both one and the queue is unbounded, so extra tasks wait in
        // the queue instead of being rejected.
        executorService = new ThreadPoolExecutor(
                POOL_SIZE, POOL_SIZE,
                5, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    private PhotosStore(){

    }

    /**
     * Only clears the static reference; the next getInstance builds a fresh object that needs init
     * again.
     */
    public static void destroy(){
        instance = null;
    }

    /**
     * whether the save finish
     * @return boolean
     */
    public boolean isSaveFinish(){
        // On an empty selection list the loop never runs and the result is true.
        for (PhotoInfo photoInfo : mSelectPhotosList){
            //judege whether save all photos
            if (!photoInfo.isFinish()){
                return false;
            }
        }
        //only do when all save succeed
        return true;
    }

    /**
     * when all save succeed, do something
     */
    private void tryToFinishProgress(){
        // Runs at the end of every save task, success or not; a failed save leaves its photo
        // unfinished, so the listener waits. It is called on the executor thread, not the
        // caller's.
        if (isSaveFinish()){
            mSaveListener.onSaveFinish();
        }
    }

    /**
     * scale to small size and rotate photo, save to disc
     * @param photoInfo store image info
     */
    public void saveToDisc(final PhotoInfo photoInfo){
        // The destination path is set before the task runs, so newPath is already filled while the
        // copy is still pending; the nanoTime suffix separates successive calls.
        final String newImagePath = PhotoUtil.getPhotoPath(mContext) + System.nanoTime() + ".jpg";
        photoInfo.setNewPath(newImagePath);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Null when an Integer id has no loaded path or the file cannot be decoded, in
                // which case nothing is written.
                String srcImagePath = checkPathValid(photoInfo.getPhotoId());
                if (srcImagePath != null){
                    Bitmap bmp = ImageProcessor.scaleAndRotate(srcImagePath, REQUEST_MAX_HEIGHT_WIDTH);
                    // Quality 70 on the 0 to 100 JPEG scale; checkSaveSuccess also recycles the
                    // bitmap.
                    if (checkSaveSuccess(newImagePath, bmp, 70)){
                        photoInfo.setFinish(true);
                        //photoId as Integer is a media store image, keep it
                        //as String, delete the source after scale and rotate
                        if (photoInfo.getPhotoId() instanceof String){
                            deleteFile(srcImagePath);
                        }

                        //whether newly added image is still selected
                        if (!mSelectPhotosList.contains(photoInfo)){
                            removeDiscFile(photoInfo);
                        }

                        tryToFinishProgress();
                    }else {
                        tryToFinishProgress();
                    }
                }else {
                    tryToFinishProgress();
                }
            }
        });
    }

    /**
     * check whether image path is valid
     * @param object maybe it is an Integer or String
     * @return image path string
     */
    private String checkPathValid(Object object){
        String srcImagePath = null;
        //if Integer, it is a media store image id, need get path
        //else, it is already a file path
        if (object instanceof Integer){
            // Only ids loaded by loadOriginalPhotosPath resolve; any other Integer gives null.
            srcImagePath = getImageIdPath().get(object);
        }else {
            srcImagePath = (String) object;
        }

        if (srcImagePath != null){
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image header, so no pixel memory is allocated and outWidth and
            // outHeight are filled.
            options.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeFile(srcImagePath, options);
            }catch (Exception e) {
                e.printStackTrace();
                return  null;
            }
            int width = options.outWidth;
            int height = options.outHeight;
            // A non-positive height means the file was not read as an image, so the path is
            // rejected.
            if (height <= 0 || height <= 0){
                srcImagePath = null;
            }
        }

        return srcImagePath;

    }

    /**
     * Returns true only when the bitmap is non-null and compress reports success; an exception
     * gives false. The bitmap is recycled either way, so callers must not use it afterwards, and
     * the stream is closed in finally.
     */
    public boolean checkSaveSuccess(String newImagePath, Bitmap bmp, int quality){
        FileOutputStream out = null;
        boolean isSucceced = false;
        try {
            if (bmp != null) {
                out = new FileOutputStream(newImagePath);
                Log.i("image", "compress");
                isSucceced = bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isSucceced;
    }

    /**
     * delete disc file
     * @param filePath file path
     */
    private void deleteFile(String filePath){
        // Null or empty paths are ignored, and the result of delete is not checked.
        if (filePath != null && !"".equals(filePath)){
            File file = new File(filePath);
            if (file.exists()){
                file.delete();
            }
        }
    }

    /**
     * Resetting newPath and the finish flag makes getDisplayPath fall back to the source path and
     * makes isSaveFinish treat the photo as pending if it is still selected.
     */
    public void removeDiscFile(PhotoInfo photoInfo){
        if (photoInfo.getNewPath() != null && !"".equals(photoInfo.getNewPath())){
            File file = new File(photoInfo.getNewPath());
            if (file.exists()){
                file.delete();
            }
        }
        photoInfo.setNewPath(null);
        photoInfo.setFinish(false);
    }

    /**
     * get all files that saving succeeded to disc
     * @return string list
     */
    public List<String> getNewPhotosPath(){
        // Selected photos whose newPath fails ImageProcessor.isPhotoPathValid are left out.
        List<String> newPhotosPathList = new ArrayList<>();
        for (PhotoInfo info : getSelectPhotosList()){
            if (ImageProcessor.isPhotoPathValid(info.getNewPath())){
                newPhotosPathList.add(info.getNewPath());
            }
        }
        return newPhotosPathList;
    }

    public void loadOriginalPhotosPath(){
        String[] projections = {
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_TAKEN
        };
        // Sorted by DATE_ADDED descending, so each bucket list is built newest first.
        Cursor mImageCursor = mContext.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections,
                null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        if (mImageCursor != null && mImageCursor.moveToFirst()){
            do {
                int folderColIdx = mImageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int imageIdColIdx = mImageCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                int dataColIdx = mImageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                // A bucket key is created only for a row with a valid path, and the same check
                // guards the add below, so get never returns null there; a bucket whose images all
                // fail never appears.
                if (!mBucketPhotosMap.keySet().contains(mImageCursor.getString(folderColIdx))){
                    if (ImageProcessor.isPhotoPathValid(mImageCursor.getString(dataColIdx))){
                        mBucketPhotosMap.put(mImageCursor.getString(folderColIdx), new ArrayList<PhotoInfo>());
                    }
                }

                if (ImageProcessor.isPhotoPathValid(mImageCursor.getString(dataColIdx))){
                    mBucketPhotosMap.get(mImageCursor.getString(folderColIdx)).add(new PhotoInfo(mImageCursor
                            .getInt(imageIdColIdx), false));
                    // Recording id to path lets the Integer photo id be turned back into a file
                    // path later.
                    mImageIdPath.put(mImageCursor.getInt(imageIdColIdx), mImageCursor.getString(dataColIdx));
                }

            }while (mImageCursor.moveToNext());
        }

        // Closed whether or not any rows were read.
        if(mImageCursor != null && !mImageCursor.isClosed()){
            mImageCursor.close();
        }
    }

    /**
     * load thumbnail paths keyed by image id
     */
    public void loadThumbnailPhotosPath(){
        ContentResolver cr = mContext.getContentResolver();
        String[] thumbColumns = {
                MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA
        } ;
        // No selection or sort, so every thumbnail row is read.
        Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, null,
                null, null);
        getColumnData(cursor);
    }

    private void getColumnData(Cursor cur){
        if (cur != null && cur.moveToFirst()){
            int image_idColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

            do {
                // Get the field values
                int image_id = cur.getInt(image_idColumn);
                String image_path = cur.getString(dataColumn);
                // If two thumbnail rows share an image id, the later row overwrites the earlier
                // one.
                mThumbnail.put(image_id, image_path);
            } while (cur.moveToNext());

        }

        if(cur != null && !cur.isClosed()){
            cur.close();
        }
    }

    /**
     * get smaller width and height path to display
     * @param photoInfo the image info set
     * @return image path to display
     */
    public String getDisplayPath(PhotoInfo photoInfo){
        // For an Integer id the order is thumbnail, then a finished copy with a valid path, then
        // the original path; for a String id, a finished valid copy, then the string itself.
        // Example: id 42 with no thumbnail, finished, valid newPath returns newPath.
        if (photoInfo == null){
            return null;
        }

        if (photoInfo.getPhotoId() instanceof Integer){
            if (getThumbnail().get(photoInfo.getPhotoId()) != null) {
                return getThumbnail().get(photoInfo.getPhotoId());
            }else {
                if (photoInfo.isFinish()){
                    if (ImageProcessor.isPhotoPathValid(photoInfo.getNewPath())){
                        return photoInfo.getNewPath();
                    }else {
                        return getImageIdPath().get(photoInfo.getPhotoId());
                    }
                }else {
                    return getImageIdPath().get(photoInfo.getPhotoId());
                }
            }
        }else {
            if (photoInfo.isFinish() && ImageProcessor.isPhotoPathValid(photoInfo.getNewPath())){
                return photoInfo.getNewPath();
            }else {
                return (String) photoInfo.getPhotoId();
            }
        }
    }

    /**
     * set current show album
     */
    public void setCurrentAlbum(String album){
        mCurrentAlbum = album;
    }

    public String getCurrentAlbum(){
        return mCurrentAlbum;
    }

    /**
     * Returns the internal map itself, so changes made by callers change the store.
     */
    public Map<String, List<PhotoInfo>> getBucketPhotosMap(){
        return mBucketPhotosMap;
    }

    /**
     * maxSize is only stored and returned in this class.
     */
    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public Map<Integer, String> getImageIdPath() {
        return mImageIdPath;
    }

    public Map<Integer, String> getThumbnail() {
        return mThumbnail;
    }

    /**
     * the callback listener after saving all photos and finish do some operations
     * @param saveListener OnSaveListener
     */

    public void setSaveListener(OnSaveListener saveListener) {
        mSaveListener = saveListener;
    }

    /**
     * Replaces the list reference, so later save tasks and isSaveFinish read the caller's list.
     */
    public void setSelectPhotosList(List<PhotoInfo> selectPhotosList) {
        mSelectPhotosList = selectPhotosList;
    }

    public List<PhotoInfo> getSelectPhotosList() {
        return mSelectPhotosList;
    }

    /**
     * onSaveFinish is called from the executor's worker thread.
     */
    public interface OnSaveListener{
        void onSaveFinish();
    }
}
