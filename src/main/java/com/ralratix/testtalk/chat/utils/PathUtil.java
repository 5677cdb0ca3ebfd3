package com.ralratix.testtalk.chat.utils;

import android.content.Context;

import com.ralratix.testtalk.chat.utils.image.PhotoUtil;

/**
 * 聊天用到的本地目录
 */
public class PathUtil {

    private static PathUtil instance;

    public static synchronized PathUtil getInstance() {
        if (instance == null) {
            instance = new PathUtil();
        }
        return instance;
    }

    /**
     * 建好聊天图片、语音的目录（PhotoUtil）；这些目录所有账号共用，appKey和userName不分目录
     */
    public void initDirs(String appKey, String userName, Context context) {
        PhotoUtil.getPhotoPath(context);
        PhotoUtil.getVoicePath(context);
    }
}
