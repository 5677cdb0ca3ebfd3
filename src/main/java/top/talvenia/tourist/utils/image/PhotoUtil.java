/*
 * Resolves the app's storage directories and keeps them in static fields for the rest of the
 * process. The base directory sits under external storage when it is mounted, otherwise under the
 * internal files directory. The image subdirectory is created on first request. Both paths end in
 * a separator.
 */
package top.talvenia.tourist.utils.image;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PhotoUtil {
    private static String photoPath = null;

    /**得到图片路径
     * @param context
     * @return
     */
    public static String getPhotoPath(Context context) {
        // Once cached, the path is returned without checking that the directory still exists.
        if (photoPath != null) {
            return photoPath;
        }
        photoPath = getFilePath(context)+"image"+ File.separator;
        File file = new File(photoPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return photoPath;
    }

    private static String filePath = null;

    /**得到程序主路径
     * @param context
     * @return
     */
    public static String getFilePath(Context context) {
        if (filePath != null && !"".equals(filePath)) {
            return filePath;
        }
        // External versus internal is decided only on the first call; a card mounted or removed
        // later does not change the cached path.
        if (existsSDCard()) {
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "top.talvenia.tourist" + File.separator;
        } else {
            filePath = context.getFilesDir().getAbsolutePath() + File.separator +"top.talvenia.tourist"+ File.separator;
        }
        return filePath;
    }


    /**是否有内存卡
     * @return
     */
    public static boolean existsSDCard() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

}
