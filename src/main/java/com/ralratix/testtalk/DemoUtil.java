/*
 * Static helpers for the chat app: checking whether the app or its chat screen is in front,
 * posting a notification for an incoming IMMessage, checking external storage and turning a
 * message into preview text. showNotifation calls isBackground to skip the notification when the
 * chat screen is already on top, and calls getContent to build the notification body. Apart from
 * the fixed notification ID, the helpers keep no state between calls.
 */
package com.ralratix.testtalk;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ralratix.testtalk.chat.ChatActivity;
import com.tencent.android.talk.IMMessage;

import java.util.List;

public class DemoUtil {

    /**
     * One fixed ID is passed to every notify call, so a new message notification replaces the
     * previous one instead of stacking beside it.
     */
    private static int notifyID = 0x155; // 标示通知消息的号码
    //判断应用是否在前台运行
    public static boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as not in front.
        if(appProcesses == null)
            return false;

        // Only the process whose name equals the package name counts; the app is in front only if
        // that process reports IMPORTANCE_FOREGROUND.
        for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
            // The name of the process that this object is associated with.
            if(appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                return true;
            }
        }
        return false;
    }

    public static void showToast(final String msg, final Context context){
    }

    //返回值：2表示在聊天界面，1表示在应用主界面即可收到message，0表示在即时通讯之外的活动
    public static int isBackground(Context context) {

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        String activityClassName = ChatActivity.class.getName();
        // Only the top task is fetched, so the answer depends solely on the activity that is
        // currently on top.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        // Example: ChatActivity of this package on top returns 2, any other activity of this
        // package returns 1, and another app on top or an empty task list returns 0.
        if (tasksInfo.size() > 0) {
            ComponentName topConponent = tasksInfo.get(0).topActivity;
            if (packageName.equals(topConponent.getPackageName())) {
                if (topConponent.getClassName().equals(activityClassName)) {
                    return 2;
                }else{
                    return 1;
                }
            }
        }
        return 0;
    }

    public static boolean showNotifation(Context context, IMMessage msg, String from_user, String from_id) {
        String message = getContent(msg);
        long time = msg.msgId;
        //判断是否在后台运行
        try{
            // The chat screen is already visible, so success is reported without posting anything.
            if(isBackground(context) == 2){
                return true;
            }

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            int iconId = R.mipmap.ic_launcher;
            if(msg.msgType == 1){
                long id = Integer.valueOf(msg.toUser).intValue();
            }
            // The launcher icon doubles as the large icon.
            Bitmap btm = BitmapFactory.decodeResource(context.getResources(), iconId);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(iconId)
                            .setContentTitle(from_user)
                            .setContentText(message)
                            .setSound(soundUri);
            mBuilder.setLargeIcon(btm);
            // Auto-cancel removes the notification once the user taps it.
            mBuilder.setAutoCancel(true);

            Intent resultIntent = ChatActivity.createInent(context, from_id);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so a tap opens the chat of the most recently notified sender.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(resultPendingIntent);
            // 增加震动
            Notification mNotify = mBuilder.build();
            // Pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
            mNotify.vibrate = new long[]{0,100 , 200, 300};

            //设置提示音
            Uri uri = Uri.parse(String.format("android.resource://%s/", context.getPackageName()) + "/raw/music_message_tip_dingding");
            // The sound is a raw resource of this package, addressed through an android.resource
            // URI built from the package name.
            mNotify.sound = uri;

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notifyID, mNotify);
            // Any exception while building or posting is swallowed, and the method then returns
            // false.
            return true;
        }catch(Exception e){
        }
        return false;
    }

    /**
     * 是否已插入sdcard
     * @return true已插入 false未插入
     */
    public static boolean isExitsSdcard(){
        // Returns true when external storage is mounted, or when a non-empty storage directory
        // path is reported.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !TextUtils.isEmpty(Environment.getExternalStorageDirectory().getAbsolutePath()))
            return true;
        else
            return false;
    }

    /**
     * Builds the preview text for a message from its contentType.
     */
    public static String getContent(IMMessage msg){
        String content = msg.content;
        // contentType 1 maps to the image placeholder and 2 to the voice placeholder; any other
        // type keeps msg.content unchanged.
        if(msg.contentType == 1){
            content = "[图片]";
        }else if(msg.contentType == 2){
            content = "[语音]";
        }
        return content;
    }
}
