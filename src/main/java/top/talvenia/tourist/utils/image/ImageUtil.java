/*
 * Sets up one shared Universal Image Loader instance on first use and provides calls that display
 * images into views, with placeholder drawables. getImageLoader builds the memory cache, the
 * loader configuration, the three display option sets and the default listeners. Each load method
 * first calls it if the loader is still null, because those static options and listeners stay null
 * until then. Head and ordinary images share static listeners that hold no state. Each big image
 * gets a new BigImageLoadingListener that drives the view's progress bar.
 */
package top.talvenia.tourist.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import top.talvenia.tourist.R;

import uk.co.senab.photoview.LoadingPhotoView;

public class ImageUtil {
    /**
     * Upper limit of the in-memory cache in bytes, 10 MB.
     */
    public static final int CACHE_MAX_SIZE = 10 * 1024 * 1024;

    private static DisplayImageOptions optionsForImage;
    private static DisplayImageOptions optionsForBigImage;
    private static DisplayImageOptions optionsForHeadImage;
    private static ImageLoader imageLoader;
    private static ImageLoaderConfiguration config;
    private static StatisticLruMemoryCache memoryCache;

    public static ImageLoadingListener mImageLoadListenerHeadImage;

    /**
     * Returns early once the loader is built, so the cache, config, options and listeners are
     * created only once per process.
     */
    public static ImageLoader getImageLoader(Context context) {
        if (imageLoader != null) {
            return imageLoader;
        }
        imageLoader = ImageLoader.getInstance();
        // A tenth of the maximum heap, capped at CACHE_MAX_SIZE. A 256 MB heap gives about 25.6
        // MB, so 10 MB is used, while a 64 MB heap gives about 6.4 MB.
        int temp = (int) (Runtime.getRuntime().maxMemory()) / 10;
        int cache = temp > CACHE_MAX_SIZE ? CACHE_MAX_SIZE : temp;
        memoryCache = new StatisticLruMemoryCache(cache);
        // Three loader threads, or two on API 21 and above.
        int poolSize = 3;
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            poolSize = 2;
        }
        // denyCacheImageMultipleSizesInMemory keeps one decoded size per URI in memory. FIFO
        // serves requests in the order they were queued.
        config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(memoryCache)
					.imageDownloader(new ImageDownloader(context))
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .threadPoolSize(poolSize)
                .build();
        // Options and listeners must exist before any displayImage call. This runs before init,
        // and the load methods reach it through getImageLoader.
        initOptionAndListener();
        imageLoader.init(config);
        return imageLoader;
    }

    /**
     * 该处如果进行修改，一定要确保optionsForHeadImage，mImageLoadListenerHeadImage初始化成功
     */
    private static void initOptionAndListener() {
        // The three option sets differ only in the placeholder shown for an empty URI or a
        // failure. Each caches in memory and on disc and decodes to RGB_565.
        optionsForImage = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.drawable_twelve)
                .showImageOnFail(R.drawable.drawable_twelve)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        optionsForBigImage = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.drawable_three)
                .showImageOnFail(R.drawable.drawable_three)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        optionsForHeadImage = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_user)
                .showImageOnFail(R.drawable.default_user)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Shows default_user while loading and on failure. A cancelled load leaves whatever the
        // view already shows.
        mImageLoadListenerHeadImage = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource(R.drawable.default_user);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource(R.drawable.default_user);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    imageView.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        };

        // Same pattern for ordinary images, with drawable_twelve as the placeholder.
        mImageLoadListenerImage = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource(R.drawable.drawable_twelve);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource(R.drawable.drawable_twelve);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    imageView.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        };
    }

    /**
     * Null until initOptionAndListener runs. loadImage falls back to it when no listener is given.
     */
    public static ImageLoadingListener mImageLoadListenerImage;

    public static void loadImage(String uri, ImageView view, ImageLoadingListener listener) {
        // A null uri or view is ignored without any report.
        if (uri == null || view == null) {
            return;
        }
        if (imageLoader == null) {
            getImageLoader(view.getContext());
        }
        if (listener == null) {
            imageLoader.displayImage(uri, view, optionsForImage, mImageLoadListenerImage);
        } else {
            imageLoader.displayImage(uri, view, optionsForImage, listener);
        }
    }

    public static void loadBigImage(String uri, LoadingPhotoView pic, ImageLoadingListener listener) {
        if (uri == null || pic == null) {
            return;
        }
        if (imageLoader == null) {
            getImageLoader(pic.getContext());
        }
        // Creates a new listener on each call, since each one holds its own progress bar. This
        // local variable shadows the static field of the same name.
        BigImageLoadingListener mImageLoadListenerImage = new BigImageLoadingListener();
        if (listener == null) {
            // Only the default listener is wired to pic's progress bar; a listener passed in by
            // the caller has to handle the bar itself.
            mImageLoadListenerImage.setProgress(pic.getProgressBar());
            imageLoader.displayImage(uri, pic.getImageView(), optionsForBigImage, mImageLoadListenerImage);
        } else {
            imageLoader.displayImage(uri, pic.getImageView(), optionsForBigImage, listener);
        }
    }

    public static void loadHeadImage(String uri, ImageView imageView) {
        if (uri == null || imageView == null) {
            return;
        }
        if (imageLoader == null) {
            getImageLoader(imageView.getContext());
        }
        // Always uses the head options and listener; there is no parameter for a custom listener.
        imageLoader.displayImage(uri, imageView, optionsForHeadImage, mImageLoadListenerHeadImage);
    }

    /**
     * Shows the progress bar when loading starts and hides it on failure, completion or
     * cancellation, with drawable_three as the placeholder.
     */
    public static class BigImageLoadingListener implements ImageLoadingListener {

        private ProgressBar mProgress;

        /**
         * Keeps only the first bar it is given and ignores later calls, so an instance reused for
         * another view keeps the old bar.
         */
        public void setProgress(ProgressBar progressBar) {
            if (mProgress == null) {
                mProgress = progressBar;
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }

            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(R.drawable.drawable_three);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }

            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(R.drawable.drawable_three);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }

            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                imageView.setImageBitmap(loadedImage);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An LRU cache limited to maxSize bytes, as computed in getImageLoader. get returns the
     * parent's result unchanged.
     */
    private static class StatisticLruMemoryCache extends LRULimitedMemoryCache {

        public StatisticLruMemoryCache(int maxSize) {
            super(maxSize);
        }

        @Override
        public Bitmap get(String key) {
            Bitmap bitmap = super.get(key);
            if (bitmap != null && !bitmap.isRecycled()) {
            }
            return bitmap;
        }
    }
}
