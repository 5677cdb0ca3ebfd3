/*
 * Posts and removes a single status-bar notification, always under the fixed id NOTIFY_ME_ID, so a
 * new post replaces the one already shown. The constructor keeps the context and looks up the
 * system NotificationManager, which both showing and cancelling use. The Class-based overload
 * wraps its target class in an explicit Intent and hands off to the Intent-based overload, which
 * builds the notification for the running API level and posts it. cancelNotification removes
 * whatever was last posted under that id.
 */
package top.talvenia.tourist.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotificationUtil {

    /**
     * Every post and cancel uses this one id, so only one notification from this class can be
     * visible at a time.
     */
    private static final int NOTIFY_ME_ID = 9527;
    private NotificationManager mgr = null;
    private Context mContext = null;

    public NotificationUtil(Context context) {
        this.mContext = context;
        mgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 自定义跳转到目标的Intent
     *
     * @param drawableId
     * @param ticker
     * @param title
     * @param content
     * @param isProgressNotify 是否是进度条
     * @param isCancelable     是否点击后消失
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void showNotification(int drawableId, String ticker, String title, String content, Intent intent,
                                 boolean isProgressNotify, boolean isCancelable) {
        // Wraps the intent so that tapping the notification starts that activity from mContext.
        PendingIntent pending = PendingIntent.getActivity(mContext, 0, intent, 0);
        Notification myNotify;

        int currentApiVersion = Build.VERSION.SDK_INT;
        // On this legacy path only the icon, ticker, time and tap intent are set; title, content
        // and the progress flag are not applied.
        if (currentApiVersion < 11) {
            myNotify = new Notification(drawableId, ticker, System.currentTimeMillis());
            myNotify.contentIntent = pending;
        } else {
            // setProgress(0, 0, true) shows an indeterminate bar, and with false and a max of 0 no
            // bar is shown.
            Notification.Builder builder = new Notification.Builder(mContext).setSmallIcon(drawableId)
                    .setTicker(ticker).setContentTitle(title).setContentText(content).setOngoing(false)
                    .setProgress(0, 0, isProgressNotify);

            // The tap intent is attached in both branches.
            if (isCancelable) {
                // Auto-cancel removes the notification once it is tapped.
                builder.setAutoCancel(true);
                builder.setContentIntent(pending);
            } else {
                builder.setContentIntent(pending);
            }

            // Notification.Builder.build() exists from API 16; older versions must use
            // getNotification().
            if (currentApiVersion < 16) {
                myNotify = builder.getNotification();
            } else {
                myNotify = builder.build();
            }
        }
        // Set on every path, the legacy one included, so a tap dismisses the notification whatever
        // isCancelable was.
        myNotify.flags |= Notification.FLAG_AUTO_CANCEL; // 清除通知
        mgr.notify(NOTIFY_ME_ID, myNotify);
    }

    /**
     * 默认Intent跳转方式
     *
     * @param drawableId
     * @param ticker
     * @param title
     * @param content
     * @param target           查看详情去的页面
     * @param isProgressNotify
     * @param isCancelable
     */
    public void showNotification(int drawableId, String ticker, String title, String content, Class<?> target,
                                 boolean isProgressNotify, boolean isCancelable) {
        // 设置Intent
        Intent intent = new Intent(mContext, target);

        showNotification(drawableId, ticker, title, content, intent, isProgressNotify, isCancelable);
    }

    /**
     * The null check covers the case where getSystemService gave back no manager.
     */
    public void cancelNotification() {
        if (mgr != null) {
            // 通过NOTIFY_ME_ID删除通知栏
            mgr.cancel(NOTIFY_ME_ID);
        }
    }
}
