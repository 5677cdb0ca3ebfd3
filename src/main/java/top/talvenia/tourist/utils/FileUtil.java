/*
 * File helpers for the app's storage folder. There are directory getters that create their folders
 * on demand, a download-and-cache routine for network images, and a method that serialises the
 * shared CommonVar object into a private file. getImageURI builds on getDirThumbnail, which builds
 * on getRootStorePath, so each call makes sure the whole path exists first.
 */
package top.talvenia.tourist.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import top.talvenia.tourist.crypt.helper.Md5Helper;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.utils.image.PhotoUtil;

/**
 * 文件读写工具
 */
public class FileUtil {

    private static final String LOG_TAG = FileUtil.class.getSimpleName();
    /**
     * CommonVar序列化后保存的文件名，在files目录下
     */
    private static final String COMMON_VAR_FILE = "common_var";

    /**
     * 程序主目录，没有结尾的分隔符
     */
    public static String getRootStorePath(Context context) {
        File root = new File(PhotoUtil.getFilePath(context));
        if (!root.exists()) {
            root.mkdirs();
        }
        return root.getAbsolutePath();
    }

    /**
     * 缩略图目录，裁剪等临时图片放在这里
     */
    public static String getDirThumbnail(Context context) {
        File dir = new File(getRootStorePath(context), "thumbnail");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 下载网络图片到缓存目录(已下载过的直接用)，并以name为key把Drawable放入map
     *
     * @return 本地文件的uri，下载失败为null
     */
    public static Uri getImageURI(Context context, String path, String name, Map<String, Drawable> map) throws Exception {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The cache file is named by the MD5 of the url, so the same url always maps to the same
        // file and a second call skips the download.
        File file = new File(getDirThumbnail(context), Md5Helper.getMd5(path));
        if (!file.exists()) {
            HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Any status other than 200, including a redirect, counts as failure and returns null
            // without writing to the cache.
            if (conn.getResponseCode() != 200) {
                LogU.e(LOG_TAG, "download image fail:" + conn.getResponseCode() + ", " + path);
                conn.disconnect();
                return null;
            }
            // 先写临时文件，下载完整后再改名，避免留下半张图
            File tmp = new File(file.getAbsolutePath() + ".tmp");
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            } finally {
                fos.close();
                is.close();
                conn.disconnect();
            }
            tmp.renameTo(file);
        }
        // A cached file that cannot be decoded returns null and leaves the map unchanged.
        Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
        if (drawable == null) {
            return null;
        }
        // 多个下载线程同时往map里放
        synchronized (map) {
            map.put(name, drawable);
        }
        return Uri.fromFile(file);
    }

    /**
     * 把CommonVar序列化保存到文件，退出程序前调用，与CommonVar.setCommonVar相对
     */
    public static void saveCommonVarToFile(Context context) {
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE overwrites any earlier file, so only the latest state is kept.
            oos = new ObjectOutputStream(context.openFileOutput(COMMON_VAR_FILE, Context.MODE_PRIVATE));
            // writeObject needs CommonVar and everything it holds to be Serializable; otherwise
            // the exception is caught here and only printed.
            oos.writeObject(CommonVar.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
