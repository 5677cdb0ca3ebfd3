/*
 * Two static helpers: one reads this app's versionCode from the package manager, and the other
 * starts the system installer for an apk file.
 */
package top.talvenia.tourist.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * 应用版本和安装
 */
public class AppUtil {

    /**
     * 当前版本号(versionCode)，取不到时为0
     */
    public static int getCurrentVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns 0 instead of throwing, so callers always get an int back.
            return 0;
        }
    }

    /**
     * 调起系统安装界面安装apk
     */
    public static void installPkg(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type marks the file uri as an Android package, so the intent resolves to the
        // installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Required when the context is not an activity, because starting an activity from such a
        // context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
