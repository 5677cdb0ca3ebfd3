/*
 * Wraps Toast so that callers may pass a null Context, which then shows nothing, and shows debug
 * toasts only when LogU's debug flag is on.
 */
package com.ralratix.testtalk;

import android.content.Context;
import android.widget.Toast;

import top.talvenia.tourist.utils.LogU;

public class ToastUtil {

    public static final String DEFAULT_LOADING_TOAST = "玩命加载中...";

    public static void showLongToast(Context context, String toastTip) {
        if (context != null) {
            Toast.makeText(context, toastTip, Toast.LENGTH_LONG).show();
        }
    }

    public static void showShortToast(Context context, String toastTip) {
        if (context != null) {
            Toast.makeText(context, toastTip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 调试模式下显示提示
     *
     * @param context
     * @param toastTip
     */
    public static void showDebugToast(Context context, String toastTip) {
        // When debug logging is off, this call does nothing.
        if (LogU.IS_DEBUG_LOG) {
            showLongToast(context, toastTip);
        }
    }

}
