/*
 * Loads an image from a path, scaled to a configured bound, on a pool of three worker threads,
 * caches results, and shows them on the main thread. loadPhoto records the latest path each
 * ImageView asked for, fires onLoadingStarted and checks the cache. A hit is displayed right away
 * on the caller's thread. A miss queues a task that scales, optionally rotates and caches the
 * bitmap, then posts the display and the completion callback. displayToView uses the recorded path
 * so that a view reused for another image is not overwritten by an older result.
 */
package top.talvenia.tourist.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**图片加载引擎
 */
public class PhotoLoaderEngine {

    private Context context;
    /**缓存*/
    private Map<String, WeakReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, WeakReference<Bitmap>>());
    /**任务执行者*/
    private Executor mExecutor;
    /**HashCode-URI*/
    private Map<Integer, String> uriCacheForKey = new HashMap<Integer, String>();
    /**主线程*/
    private Handler mHandler;

    public PhotoLoaderEngine(Context context){
        this.context = context;
        // At most three images are decoded at once; further tasks wait in the pool's queue.
        mExecutor = Executors.newFixedThreadPool(3);
        // Bound to the main looper, so posted Runnables run on the UI thread whichever thread
        // built the engine.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**加载图片
     *
     * @param imagePath
     * @param imageView
     * @param photoLoadingListener
     * @param displayPhotoConfiguration
     */
    public void loadPhoto(final String imagePath, final ImageView imageView, final PhotoLoadingListener photoLoadingListener, final DisplayPhotoConfiguration displayPhotoConfiguration){
        /* 添加key-值*/
        uriCacheForKey.put(imageView.hashCode(),imagePath);

        // Called before the cache lookup, on the caller's thread.
        photoLoadingListener.onLoadingStarted(imagePath,imageView);
        /* 判断缓存*/
        final Bitmap bitmap = getCache(imagePath+displayPhotoConfiguration.getBound());

        // The cache key is the path followed by the bound, e.g. "/a.jpg" with bound 80 gives
        // "/a.jpg80". A collected weak reference yields null here and leads to a fresh load. On a
        // hit, completion fires before display; on the worker path, display comes first.
        if (bitmap!=null){
            photoLoadingListener.onLoadingComplete(imagePath, imageView,bitmap);
            displayToView(imagePath,bitmap, imageView);
        }else{
           /* 开启任务*/
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on a pool thread; a null result means scaling failed and takes the
                    // failure branch.
                    Bitmap bitmap = ImageProcessor.getScaleBitmap(imagePath, displayPhotoConfiguration.getBound());
                    Bitmap resultBitmap;
                    if (bitmap!=null){
                        // Rotation is applied only when the configuration asks for it; otherwise
                        // the scaled bitmap is used as is.
                        if (displayPhotoConfiguration.isToRotate()){
                            resultBitmap = ImageProcessor.rotateImage(imagePath,bitmap);
                        }else{
                            resultBitmap = bitmap;
                        }

                        /* 添加缓存*/
                        cache.put(imagePath + displayPhotoConfiguration.getBound(), new WeakReference<Bitmap>(resultBitmap));
                        /* 显示到UI线程*/
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // resultBitmap is shown only if this view's latest request is
                                // still this path, but completion fires either way.
                                displayToView(imagePath,resultBitmap,imageView);
                                photoLoadingListener.onLoadingComplete(imagePath,imageView,resultBitmap);
                            }
                        });
                    }else {
                        // Like success, failure is posted to the main thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Any null from getScaleBitmap is reported as IO_ERROR with a bare
                                // Throwable, whatever the real cause.
                                photoLoadingListener.onLoadingFailed(imagePath,imageView,new FailReason(FailReason.FailType.IO_ERROR,new Throwable()));
                            }
                        });
                    }
                }
            });
        }
    }

    /**显示到View
     *
     * @param imagePath  图片地址
     * @param bitmap  图片
     * @param imageView  显示View
     */
    public void displayToView(String imagePath, Bitmap bitmap, ImageView imageView) {
        // Looks up, by the view's hashCode, the last path loadPhoto recorded for this view.
        String uri = uriCacheForKey.get(imageView.hashCode());
        // If the view asked for a.jpg and then b.jpg, the map holds b.jpg when a.jpg finishes, so
        // the stale bitmap is skipped.
        if (uri.equals(imagePath)){
            imageView.setImageBitmap(bitmap);
        }
    }

    /**获取缓存
     *
     * @param imagePath 图片地址
     * @return 图片
     */
    public Bitmap getCache(String imagePath) {
        // Callers pass the combined path-plus-bound key, not a bare path.
        WeakReference<Bitmap> wr = cache.get(imagePath);
        if (wr != null){
            // Returns null once the bitmap has been garbage-collected, which callers treat as a
            // miss.
            return wr.get();
        }else{
            return null;
        }
    }

}
