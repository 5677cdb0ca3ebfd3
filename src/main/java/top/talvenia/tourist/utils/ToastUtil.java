/*
 * Shows short or long toasts for common error cases, taking most messages from string resources
 * and logging some failures through LogU. showShortToast and showLongToast do nothing when the
 * context is null. The wrappers that read resources call context.getResources() before that check,
 * so they need a non-null context.
 */
package top.talvenia.tourist.utils;

import android.content.Context;
import android.widget.Toast;

import top.talvenia.tourist.R;

/**
 * toast 工具类
 */
public class ToastUtil {

    /**
     * 默认加载提示
     */
    public static final String DEFAULT_LOADING_TOAST = "玩命加载中...";

    /**
     * 显示长时间的提示消息
     *
     * @param context 上下文
     * @param txt     文本
     */
    public static void showLongToast(Context context, String txt) {
        // A null context shows nothing and throws nothing.
        if (context != null)
            Toast.makeText(context, txt, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示短时间的提示消息
     *
     * @param context 上下文
     * @param txt     文本
     */
    public static void showShortToast(Context context, String txt) {
        if (context != null)
            Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
    }

    /**
     * 网络问题返回的 toast提示
     *
     * @param context
     */
    public static void showHttpReqFailToast(Context context, String TAG) {
        // The context must be non-null here, because getResources() runs before showShortToast
        // checks for null.
        showShortToast(context, context.getResources().getString(R.string.http_nework_invalid));
        // Logs a fixed network-failure message under the caller's TAG.
        LogU.e(TAG, "服务器连返回为null，网络或者服务器连接不上，当前ip为：app-server.example请检查ip！Http.HTTP_REQ_FAIL");
    }


    /**
     * 网络问题返回的 toast提示
     *
     * @param context
     */
    public static void showHttpReqFailToast(Context context, String TAG, int statusCode) {
        // Adds the HTTP status code after the network text; for example, 500 ends the toast with
        // "http返回：500".
        showShortToast(context, context.getResources().getString(R.string.http_nework_invalid) + "，http返回：" + statusCode);
        LogU.e(TAG, "当前ip为：app-server.example请检查服务器！Http.HTTP_REQ_FAIL");
    }


    /**
     * token问题返回的 toast提示
     *
     * @param context
     */
    public static void showHttpTokenInvalid(Context context, String TAG) {
        showShortToast(context, context.getResources().getString(R.string.http_token_invalid));
        LogU.e(TAG, "请求失败，token验证错误！");
    }

    /**
     * http作弊用户返回的 toast提示
     *
     * @param context
     */
    public static void showHttpUserCheat(Context context, String TAG) {
        // Reuses the unknown-error text and does not log.
        showShortToast(context, context.getResources().getString(R.string.http_unknown_error));
    }

    /**
     * 内部数据错误
     *
     * @param context
     * @param TAG
     */
    public static void showInnerDataError(Context context, String TAG) {
        showShortToast(context, context.getResources().getString(R.string.inner_data_error));
    }

    /**
     * http未知错误 toast提示
     *
     * @param context
     */
    public static void showUnknownError(Context context) {
        showShortToast(context, context.getResources().getString(R.string.http_unknown_error));
    }

    /**
     * 数据解析错误，gson解析错误
     *
     * @param context
     */
    public static void showGsonError(Context context) {
        showShortToast(context, context.getResources().getString(R.string.http_gson_error));
    }

    /**
     * 调试用toast 显示
     *
     * @param context
     * @param str
     */
    public static void showDebugToast(Context context, String str) {
        // Shown only when LogU.IS_DEBUG_LOG is true, and then as a long toast.
        if (LogU.IS_DEBUG_LOG) {
            ToastUtil.showLongToast(context, str);
        }
    }

}
