/*
 * Keeps the device's gallery images grouped by album, together with id-to-path and id-to-thumbnail
 * lookups and the current selection, in one process-wide object so different screens can share
 * them. Callers get the instance, call init with a Context, then loadOriginalPhotosPath and
 * loadThumbnailPhotosPath to fill the maps from MediaStore. saveToDisc queues a PhotoInfo on a
 * single worker thread, which scales and rotates the source, writes a JPEG copy and marks the
 * entry finished. After each task the save listener is told once every selected entry is finished,
 * and getDisplayPath and getNewPhotosPath read the results back.
 */
package com.ralratix.testtalk.chat.utils.image;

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

/**
 * 图片以单例存储，方便不同界面访问
 * 因为单例结构，每次使用需要 手动get和set
 */
public class PhotosStore {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile PhotosStore instance;
    private Context mContext;
    private String mCurrentAlbum;
    //所有的bucket
    private Map<String, List<PhotoInfo>> mBucketPhotosMap;
    //photoID-originalPath
    private Map<Integer,String> mImageIdPath;
    //photoID-thumbnailPath
    private Map<Integer,String> mThumbnail;
    //当前选择的照片列表
    private List<PhotoInfo> mSelectPhotosList;
    //保存图片时允许的最大宽高
    public static final int REQUEST_MAX_HEIGHT_WIDTH = 640;
    private int maxSize;
    private PhotosStore(){

    }
    /**
     * The second null check inside the lock stops two threads that both saw null from building two
     * instances; the returned object holds no maps until init is called.
     */
    public static PhotosStore getInstance(){
        if(instance == null){
            synchronized (PhotosStore.class){
                if(instance == null){
                    instance = new PhotosStore();
                }
            }
        }
        return instance;
    }
    /**
     * Must run before any load or save call, because every map, the selection list and the worker
     * pool are created here; calling it again discards everything loaded so far. The pool has one
     * thread and an unbounded queue, so saves run one at a time in submission order.
     */
    public void init(Context context){
        mContext = context;
        mBucketPhotosMap = new HashMap<>();
        mImageIdPath = new HashMap<>();
        mThumbnail = new HashMap<>();
        mSelectPhotosList = new ArrayList<>();
        executorService = new ThreadPoolExecutor(POOLSiZE,POOLSiZE,5, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>());
    }
    /**
     * Only drops the static reference; the next getInstance builds a fresh object that needs init
     * again.
     */
    public static void destroy(){
        instance = null;
    }

    private OnSaveListener mSaveListener;
    private final static int POOLSiZE = 1;
    private ExecutorService executorService;

    /**
     * Also returns true for an empty selection, since the loop then finds nothing unfinished.
     */
    public boolean isSaveFinish(){
        for(PhotoInfo info : mSelectPhotosList){
            if(!info.isFinish()){
                return false;
            }
        }
        return true;
    }
    /**
     * Called at the end of every save task, whether or not it succeeded, so the listener fires
     * once the last unfinished entry completes; setSaveListener must have been called first.
     */
    private void tryToFinishProgress(){
        if(isSaveFinish() ){
            mSaveListener.onSaveFinish();
        }
    }
    public void saveToDisc(final PhotoInfo photoInfo){
        // The path is stored on the PhotoInfo before the task runs, so it is visible at once;
        // System.nanoTime keeps file names distinct between saves.
        final String newImagePath = PhotoUtil.getPhotoPath(mContext) + System.nanoTime()+ ".jpg";//新图片的保存路径
        photoInfo.setNewPath(newImagePath);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // A missing or undecodable source ends the task without marking the entry
                // finished, so isSaveFinish stays false while that entry is selected.
                String srcImagePath = checkPathValid(photoInfo.getPhotoId());
                if(srcImagePath == null){
                    tryToFinishProgress();
                    return;
                }
                Bitmap bmp = ImageProcessor.scaleAndRotate(srcImagePath,REQUEST_MAX_HEIGHT_WIDTH);
                if(checkSaveSuccess(newImagePath,bmp,70)){
                    photoInfo.setFinish(true);
                    // A String id means the source is a plain file path rather than a MediaStore
                    // id; only such a source file is deleted once its copy is written, gallery
                    // originals are kept.
                    if(photoInfo.getPhotoId() instanceof String){
                        deleteFile(srcImagePath);
                    }
                    // If the photo was deselected while the task ran, the copy just written is
                    // deleted and the entry reset, so no file is left behind for it.
                    if(!mSelectPhotosList.contains(photoInfo)){
                        removeDiscFile(photoInfo);
                    }
                    tryToFinishProgress();
                }else{
                    tryToFinishProgress();
                }

            }
        });
    }
    /**
     * Looks up an Integer id in mImageIdPath or uses a String id as the path itself, then decodes
     * only the image bounds to check that the file reads as an image without loading its pixels.
     * Returns the path only when the decoded height is positive, and null for an unknown id or a
     * decode exception.
     */
    private String checkPathValid(Object object){
        String path;
        if(object instanceof Integer){
            path = getImageIdPath().get(object);
        }else{
            path = (String)object;
        }
        if(path == null){
            return null;
        }else{
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeFile(path, options);
            } catch(Exception e) {
                e.printStackTrace();
                return null;
            }
            int w = options.outWidth;
            int h = options.outHeight;
            if(h <= 0 || h <= 0){
                return null;
            }else{
                return path;
            }
        }
    }
    /**
     * Writes bmp as JPEG at the given quality and then recycles it, so the caller must not use the
     * bitmap afterwards. Returns false for a null bitmap or any write error; the stream is closed
     * in the finally block either way.
     */
    public boolean checkSaveSuccess(String newFilePath,Bitmap bmp,int quality) {
        boolean isSucceced = false;
        if(bmp != null){
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(newFilePath);
                Log.i("image", "compress");
                isSucceced = bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if(!bmp.isRecycled()){
                    bmp.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSucceced;
    }
    private void deleteFile(String path){
        if(path != null && !"".equals(path)){

            File file = new File(path);
            if(file.exists()){
                file.delete();
            }
        }
    }
    /**
     * Resets newPath and the finish flag even when no file exists, so the entry reads as unsaved
     * and can be saved again.
     */
    public void removeDiscFile(PhotoInfo photoInfo){
        if(photoInfo.getNewPath() != null && !"".equals(photoInfo.getNewPath())){
            File file = new File(photoInfo.getNewPath());
            if(file.exists()){
                file.delete();
            }
        }
        photoInfo.setNewPath(null);
        photoInfo.setFinish(false);
    }

    /**
     * Keeps selection order and skips entries whose new path fails isPhotoPathValid, so the result
     * can be shorter than the selection.
     */
    public List<String> getNewPhotosPath(){
        List<String> newPhotosPathList = new ArrayList<>();
        for(PhotoInfo photoInfo : getSelectPhotosList()){
            if(ImageProcessor.isPhotoPathValid(photoInfo.getNewPath()))
                newPhotosPathList.add(photoInfo.getNewPath());
        }
        return newPhotosPathList;
    }

    /**
     * Reads every external image newest first by DATE_ADDED; rows whose path fails
     * isPhotoPathValid are left out of both maps. Calling it twice appends each image to its album
     * list a second time.
     */
    public void loadOriginalPhotosPath(){
        String[] projections = {MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN};
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor mImageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        if(mImageCursor != null && mImageCursor.moveToFirst()){
            do{
                int displayNameIndex = mImageCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                int idIndex = mImageCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                int dataIndex = mImageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                // Albums are keyed by bucket display name, so two folders with the same name share
                // one list; the list is created only for a row with a valid path.
                if(!mBucketPhotosMap.keySet().contains(mImageCursor.getString(displayNameIndex)) && ImageProcessor.isPhotoPathValid(mImageCursor.getString(dataIndex))){
                    mBucketPhotosMap.put(mImageCursor.getString(displayNameIndex), new ArrayList<PhotoInfo>());
                }
                if(ImageProcessor.isPhotoPathValid(mImageCursor.getString(dataIndex))){
                    mBucketPhotosMap.get(mImageCursor.getString(displayNameIndex)).add(new PhotoInfo(mImageCursor.getInt(idIndex), false));
                    mImageIdPath.put(mImageCursor.getInt(idIndex), mImageCursor.getString(dataIndex));
                }

            }while(mImageCursor.moveToNext());
        }
        if(mImageCursor != null && !mImageCursor.isClosed()){
            mImageCursor.close();
        }
    }
    public void loadThumbnailPhotosPath(){
        ContentResolver resolver = mContext.getContentResolver();
        String[] projection = {MediaStore.Images.Thumbnails._ID,MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA};
        Cursor cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
        getColumnData(cursor);
    }
    /**
     * Maps each thumbnail's IMAGE_ID to its file, so a later row for the same image overwrites an
     * earlier one; the cursor is closed even when it holds no rows.
     */
    private void getColumnData(Cursor cursor){
        if (cursor != null && cursor.moveToFirst()) {
            int image_id;
            String image_path;
            int image_idColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            do {
                // Get the field values
                image_id = cursor.getInt(image_idColumn);
                image_path = cursor.getString(dataColumn);
                mThumbnail.put(image_id,image_path);
            } while (cursor.moveToNext());
        }
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
    }
    /**
     * For an Integer id the order is thumbnail, then the finished copy if its path is valid, then
     * the original path; for a String id it is the finished copy, else the id string itself.
     */
    public String getDisplayPath(PhotoInfo photoInfo){
        if(photoInfo == null) return null;
        if(photoInfo.getPhotoId() instanceof Integer){
            return getThumbnail().get(photoInfo.getPhotoId()) != null ? getThumbnail().get(photoInfo.getPhotoId()) : ((photoInfo.isFinish() && ImageProcessor.isPhotoPathValid(photoInfo.getNewPath())) ? photoInfo.getNewPath() : getImageIdPath().get(photoInfo.getPhotoId()));
        }else{
            return (photoInfo.isFinish() && ImageProcessor.isPhotoPathValid(photoInfo.getNewPath())) ? photoInfo.getNewPath() : (String)(photoInfo.getPhotoId());
        }
    }

    public interface OnSaveListener{
        void onSaveFinish();
    }
    public void setCurrentAlbum(String currentAlbum){
        this.mCurrentAlbum = currentAlbum;
    }
    public String getCurrentAlbum(){
        return mCurrentAlbum;
    }
    public Map<String, List<PhotoInfo>> getBucketPhotosMap(){
        return mBucketPhotosMap;
    }
    public int getMaxSize(){
        return maxSize;
    }
    public void setMaxSize(int maxSize){
        this.maxSize = maxSize;
    }
    public Map<Integer,String> getImageIdPath(){
        return mImageIdPath;
    }
    public Map<Integer,String> getThumbnail(){
        return mThumbnail;
    }
    public void setSaveListener(OnSaveListener saveListener){
        this.mSaveListener = saveListener;
    }
    public void setSelectPhotosList(List<PhotoInfo> list){
        this.mSelectPhotosList = list;
    }
    public List<PhotoInfo> getSelectPhotosList(){
        return mSelectPhotosList;
    }
}
