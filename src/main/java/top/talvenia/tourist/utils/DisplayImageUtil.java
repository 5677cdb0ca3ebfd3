/*
 * Startup hook that makes ImageUtil build its image loader by requesting it once and discarding
 * the result.
 */
package top.talvenia.tourist.utils;

import android.content.Context;

import top.talvenia.tourist.utils.image.ImageUtil;

/**
 * 第三方图片框架(universal-image-loader)的初始化
 */
public class DisplayImageUtil {

    /**
     * ImageLoader只能初始化一次，配置统一由ImageUtil给出
     */
    public static void init(Context context) {
        ImageUtil.getImageLoader(context);
    }
}
