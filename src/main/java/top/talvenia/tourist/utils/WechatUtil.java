/*
 * Turns a Bitmap into PNG bytes for a share thumbnail, optionally recycling the source bitmap once
 * it has been encoded.
 */
package top.talvenia.tourist.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享相关工具
 */
public class WechatUtil {

    /**
     * Bitmap转成PNG字节数组，用作分享的缩略图
     *
     * @param needRecycle 转换后是否回收bmp
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Compression must run before the recycle below, because a recycled bitmap can no longer
        // be read; PNG is lossless, so the quality value has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
