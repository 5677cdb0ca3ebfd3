/*
 * Converts a dp value to pixels, using the density from the window manager's default display.
 */
package top.talvenia.tourist.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class PixConvert {

    public static float dp2Px(Context context, float dp) {
        // Fallback density, used only when reading the real density throws.
        float density = 2f;
        try {
            density = getScreenDensity(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The float is returned without truncation, so a later cast to int rounds to the nearest
        // pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
        return (dp * density + 0.5f);
    }

    /**
     * 获取dpi
     *
     * @return
     */
    private static float getScreenDensity(Context con) {
        DisplayMetrics dm = getDisplayMetrics(con);
        return dm.density;
    }

    /**
     * 获取窗口管理信息实例
     *
     * @return
     */
    private static DisplayMetrics getDisplayMetrics(Context con) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

}
