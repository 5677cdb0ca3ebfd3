/*
 * Keeps a shared, lock-guarded list of live activities so the app can finish all of them at once
 * and then end its own process. Activities register in onCreate and unregister in onDestroy.
 * killApp empties the list before it finishes them.
 */
package top.talvenia.tourist.controller;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的activity，退出程序时全部关闭并结束进程
 */
public class ApkKiller {

    /**
     * Guarded by its own monitor; every access below synchronizes on it.
     */
    private static final List<Activity> sActivities = new ArrayList<>();

    /**
     * onCreate时加入
     */
    public static void addActivity(Activity activity) {
        synchronized (sActivities) {
            // Null and duplicate entries are ignored, so calling this twice for one activity
            // stores it once.
            if (activity != null && !sActivities.contains(activity)) {
                sActivities.add(activity);
            }
        }
    }

    /**
     * onDestroy时移除
     */
    public static void removeActivity(Activity activity) {
        synchronized (sActivities) {
            sActivities.remove(activity);
        }
    }

    /**
     * 关闭记录的所有activity，再结束本进程。
     * 调用前用FLAG_ACTIVITY_NEW_TASK启动的页面(如登录页)不在记录中，系统会为它重新拉起进程。
     */
    public static void killApp() {
        List<Activity> activities;
        synchronized (sActivities) {
            // The list is copied under the lock and the activities are finished outside it, so
            // removeActivity calls from onDestroy cannot change the list during the loop.
            activities = new ArrayList<>(sActivities);
            sActivities.clear();
        }
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Ends the process at once, so the caller's code after this call does not run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
