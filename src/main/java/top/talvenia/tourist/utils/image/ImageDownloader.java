/*
 * Image downloader that passes the base class's default connect and read timeouts to its
 * constructor.
 */
package top.talvenia.tourist.utils.image;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * ImageUtil使用的图片下载器，连接超时5秒，读取超时20秒
 */
public class ImageDownloader extends BaseImageDownloader {

    public ImageDownloader(Context context) {
        super(context, DEFAULT_HTTP_CONNECT_TIMEOUT, DEFAULT_HTTP_READ_TIMEOUT);
    }
}
