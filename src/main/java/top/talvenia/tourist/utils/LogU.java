/*
 * Log wrapper: debug output is gated by the static IS_DEBUG_LOG flag, while error output always
 * goes to the platform log.
 */
package top.talvenia.tourist.utils;

import android.util.Log;

/**
 * 日志工具，IS_DEBUG_LOG为false时不打印debug日志，也不弹调试用的toast
 */
public class LogU {

    /**
     * Public and mutable, so setting it at startup turns debug logging on for the whole process.
     */
    public static boolean IS_DEBUG_LOG = false;

    public static void d(String tag, String msg) {
        if (IS_DEBUG_LOG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
