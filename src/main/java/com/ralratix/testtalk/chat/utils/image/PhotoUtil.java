/*
 * Builds and caches the app's storage directories. The base folder is on external storage when it
 * is mounted, otherwise in the app's internal files directory. Image and voice subfolders are
 * created on first request. Each path is computed once and held in a static field for the rest of
 * the process.
 */
package com.ralratix.testtalk.chat.utils.image;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PhotoUtil {

	/**
	 * Ends with a separator, so subfolder names are appended directly.
	 */
	private static String filePath;

    private static String photoPath;

    private static String voicePath;


    public static String getPhotoPath(Context context) {
        // A cached path is returned without checking that the folder still exists.
        if(photoPath != null) {
            return photoPath;
        }else {
            photoPath = getFilePath(context) + "image" + File.separator;

            File file = new File(photoPath);
            if(!file.exists()) {
                file.mkdirs();
            }
            return photoPath;
        }
    }

    public static String getVoicePath(Context context) {
        if(voicePath != null) {
            return voicePath;
        }else {
            voicePath = getFilePath(context) + "voice" + File.separator;
            File file = new File(voicePath);
            if(!file.exists()) {
                file.mkdirs();
            }
            return voicePath;
        }
    }


    public static String getFilePath(Context context) {
        if (filePath == null || "".equals(filePath)) {
            boolean sdCardExist = existsSDCard();
            if (sdCardExist) {
                filePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + File.separator
                        + "top.talvenia.tourist" + File.separator;
            } else {
                filePath = context.getFilesDir().getAbsolutePath()
                        + File.separator
                        + "top.talvenia.tourist" + File.separator;
            }
            return filePath;
        } else {
            return filePath;
        }
    }


    public static boolean existsSDCard() {
        // Only MEDIA_MOUNTED counts; read-only external storage is treated as absent.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
}
