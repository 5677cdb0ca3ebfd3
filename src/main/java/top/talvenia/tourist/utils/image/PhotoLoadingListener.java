package top.talvenia.tourist.utils.image;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**图片加载状态监听
 */
public interface PhotoLoadingListener {

    /**开始加载
     *
     * @param imagePath
     * @param view
     */
    void onLoadingStarted(String imagePath, View view);

    /**加载失败
     *
     * @param imagePath
     * @param view
     * @param failReason
     */
    void onLoadingFailed(String imagePath, View view, FailReason failReason);

    /**加载完成
     *
     * @param imagePath
     * @param view
     * @param loadedImage
     */
    void onLoadingComplete(String imagePath, View view, Bitmap loadedImage);

    /**加载取消
     *
     * @param imageUri
     * @param view
     */
    void onLoadingCancelled(String imageUri, View view);
}
