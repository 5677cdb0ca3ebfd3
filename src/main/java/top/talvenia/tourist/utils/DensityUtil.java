/*
 * Static helpers over the display metrics: dp to px conversion, plus the screen width, screen
 * height and status bar height, all in pixels.
 */
package top.talvenia.tourist.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 尺寸换算和屏幕尺寸
 */
public class DensityUtil {

    /**
     * dp转px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds the result. Example: 3 dp at density 1.5 gives
        // 4.5, plus 0.5 makes 5.0, cast to 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 状态栏高度，取不到时为0
     */
    public static int getStatusHeight(Context context) {
        // Looks up the platform dimen by name; an id of 0 means it was not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
