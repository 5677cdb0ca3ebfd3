/*
 * Displays images into ImageViews through one shared PhotoLoaderEngine, behind a lazily created
 * singleton. init must run before any displayImage call; until then, and after destroy, requests
 * are dropped. The displayImage overloads fill in the no-op listener and the default configuration
 * (built with setBound(80) and rotate()), then all end in the four-argument version. The default
 * listener's only work is to put a placeholder drawable into the view when loading starts.
 */
package top.talvenia.tourist.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;

import top.talvenia.tourist.R;

public class PhotoLoader {

    private DisplayPhotoConfiguration configuration;

    /**图片加载引擎*/
    private PhotoLoaderEngine engine;

    public static final String TAG = PhotoLoader.class.getSimpleName();

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to a half-built instance.
     */
    private static volatile PhotoLoader instance;

    protected PhotoLoader() {
    }

    /**空
     */
    private final PhotoLoadingListener emptyListener = new SimplePhotoLoadingListener();

    ////DisplayPhotoConfiguration
    private DisplayPhotoConfiguration displayPhotoConfiguration = new DisplayPhotoConfiguration.Builder().setBound(80).rotate().build();

    /**单例PhotoLoader
     *
     * @return
     */
    public static PhotoLoader getInstance() {
        // The outer check skips locking once the instance exists. The inner check makes two racing
        // threads build only one instance.
        if (instance == null) {
            synchronized (PhotoLoader.class) {
                if (instance == null) {
                    instance = new PhotoLoader();
                }
            }
        }
        return instance;
    }

    /**初始化
     *
     * @param context
     */
    public synchronized void init(Context context) {
       // Repeat calls keep the first engine and its Context. synchronized makes concurrent calls
       // create only one engine.
       if (engine == null){
           engine = new PhotoLoaderEngine(context);
       }
    }

    /**判断初始化状态
     *
     * @return
     */
    public boolean isInited() {
        // Reports whether init has created the engine and destroy has not since cleared it.
        return engine != null;
    }

    /**显示图片
     *
     * @param imagePath
     * @param imageView
     */
    public void  displayImage(String imagePath , ImageView imageView){
        displayImage(imagePath,imageView,emptyListener);
    }

    /**显示图片
     *
     * @param uri
     * @param imageView
     * @param listener
     */
    public void displayImage(String uri, ImageView imageView, PhotoLoadingListener listener) {
        displayImage(uri, imageView, listener, displayPhotoConfiguration);
    }

    /**显示图片
     *
     * @param uri
     * @param imageView
     * @param displayPhotoConfiguration
     */
    public void displayImage(String uri, ImageView imageView, DisplayPhotoConfiguration displayPhotoConfiguration) {
        displayImage(uri, imageView, emptyListener, displayPhotoConfiguration);
    }

    /**显示图片
     *
     * @param imagePath
     * @param imageView
     * @param listener
     * @param displayPhotoConfiguration
     */
    public void displayImage(String imagePath, ImageView imageView, PhotoLoadingListener listener, DisplayPhotoConfiguration displayPhotoConfiguration) {
         // With no engine, the request is ignored silently and the listener gets no callback at
         // all.
         if (engine != null){
             engine.loadPhoto(imagePath, imageView, listener, displayPhotoConfiguration);
         }
    }

    /**重置
     *
     */
    public void destroy() {
        // Only the reference is dropped. Later displayImage calls do nothing until init builds a
        // new engine.
        engine = null;
        configuration = null;
    }

    /**简单加载状态空实现
     */
    public static class SimplePhotoLoadingListener implements PhotoLoadingListener {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // The cast holds for calls from loadPhoto, which passes the ImageView it was given.
            // Because the engine calls this before its cache check, the placeholder shows briefly
            // even on a cache hit.
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(R.drawable.drawable_twelve);
        }

        /**
         * Failure, completion and cancel are ignored, so a failed load leaves the placeholder in
         * place.
         */
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }
}
