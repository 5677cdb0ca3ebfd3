/*
 * Static helpers that load image files into Bitmaps at reduced size, turn them upright from the
 * EXIF orientation tag, crop them round and save them as JPEG. Most loaders decode twice. The
 * first pass uses inJustDecodeBounds to read only the stored width and height. A sample factor is
 * derived from those, and the second pass decodes the pixels, so the full-size image never sits in
 * memory. compress chains zoomImage(path, scale) with rotateImage. scaleAndRotate, rotateImage and
 * getExifOrientation all get their angle from readPictureDegree. The only shared state is two
 * constants.
 */
package com.ralratix.testtalk.chat.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.Log;

import top.talvenia.tourist.utils.LogU;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageProcessor {


    /**
     * Images smaller than this many pixels on both sides are decoded at full size by
     * zoomImage(String, int), whatever scale is asked for.
     */
    private static final int COMPRESS_LIMIT = 100;

    public static final String LOG_TAG = ImageProcessor.class.getSimpleName();


    public static Bitmap compress(String photoPath, int scale) {
        // Decodes at roughly 1/scale size first, then lets rotateImage turn the smaller bitmap, so
        // the rotation copy costs less memory.
        Bitmap newBitmap = zoomImage(photoPath, scale);
        return rotateImage(photoPath, newBitmap);
    }


    /**
     * 计算最佳缩放值
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqMax) {

        // Expects options already filled by a bounds-only decode; with zero sizes the loop never
        // runs and 1 is returned.
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;
        int reqHeight = height / 2;
        int reqWidth = width / 2;
        // Starts from half the stored size and keeps halving, doubling the factor each time, until
        // both halves fit within reqMax. Example: 4000x3000 with reqMax 1000 gives halves
        // 2000x1500, so the factor becomes 2 with halves 1000x750, and the loop stops and returns
        // 2.
        while (reqHeight > reqMax || reqWidth > reqMax) {
            inSampleSize *= 2;
            reqHeight /= 2;
            reqWidth /= 2;
        }
        return inSampleSize;
    }

    /**
     * Samples the file by a power of two and, only when EXIF reports a rotation, rotates it and
     * scales it so it fits within max. Unrotated photos come back at the sampled size. Returns
     * null for an empty path, a failed bounds read or a failed decode.
     */
    public static Bitmap scaleAndRotate(String path, int max) {
        if (path == null || "".equals(path)) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(path, opts);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        int width = opts.outWidth;
        int height = opts.outHeight;

        if (height <= 0 || height <= 0) {
            return null;
        }

        opts.inJustDecodeBounds = false;
        final int be = calculateInSampleSize(opts, max);
        opts.inSampleSize = be;
        // Expected decoded size, used below as the source region for createBitmap.
        width /= be;
        height /= be;

        // RGB_565 stores two bytes per pixel instead of four and has no alpha channel.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap temp = BitmapFactory.decodeFile(path, opts);
        if (temp == null) {
            return null;
        }

        // The smaller ratio keeps both sides within max. Example: 2000x1500 with max 1000 gives
        // 0.5 and 0.667, so 0.5 is used and the result is 1000x750.
        float scale_width = (float) max / width;
        float scale_height = (float) max / height;
        float real_scale = scale_width < scale_height ? scale_width
                : scale_height;


        int degree = readPictureDegree(path);
        Matrix m = new Matrix();
        // Rotation is set first and scaling is appended, so both happen in one createBitmap pass;
        // a null matrix copies the region without transform.
        if (degree != 0) {
            m.setRotate(degree);
            m.postScale(real_scale, real_scale);
        } else {
            m = null;
        }
        Bitmap result = Bitmap.createBitmap(temp, 0, 0, width, height, m,
                true);
        // createBitmap may hand back the source itself when nothing changes, so temp is recycled
        // only when a new bitmap was made.
        if (result != temp) {
            if (temp != null && !temp.isRecycled()) {
                temp.recycle();
            }
        }
        return result;
    }


    /**
     * Returns the input unchanged when the EXIF angle is 0, or a rotated copy (recycling the
     * input). It returns null when path is null or when rotation throws; Throwable is caught, so
     * an OutOfMemoryError also gives null.
     */
    public static Bitmap rotateImage(String path, Bitmap bitmap) {
        Bitmap returnBm = null;
        if (path == null) {
            return returnBm;
        }
        int degree = readPictureDegree(path);
        if (degree != 0) {
            Matrix m;
            try {
                m = new Matrix();
                m.setRotate(degree);
                returnBm = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (returnBm != bitmap) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            } catch (Throwable e) {
                // 旋转失败时返回 null
            }
        } else {
            returnBm = bitmap;
        }
        return returnBm;
    }


    /**
     * 读取图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    public static int readPictureDegree(String path) {
        // Only the three pure rotation tags map to angles; mirrored orientations, a missing tag
        // and an unreadable file all give 0.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }


    public static Bitmap zoomImage(String filePath, int newWidth, int newHeight) {
        // 为防止原始图片过大导致内存溢出，这里先缩小原图显示，然后释放原始Bitmap占用的内存
        BitmapFactory.Options op = new BitmapFactory.Options();
        // inJustDecodeBounds如果设置为true,仅仅返回图片实际的宽和高,宽和高是赋值给opts.outWidth，opts.outHeight;
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, op); // 此时只读取尺寸，返回为空

        // Integer ratios of stored size to target. The larger one wins so both sides end near or
        // below the target. Example: 3000x2000 to 800x600 gives 3 and 3. Android rounds a
        // non-power-of-two sample size down, so 3 acts as 2.
        int widthRatio = op.outWidth / newWidth;
        int heightRatio = op.outHeight / newHeight;
        int ratio = widthRatio > heightRatio ? widthRatio : heightRatio;
        op.inSampleSize = ratio; // 设置压缩比例
        // op.inSampleSize下采样过程中，图片是“每隔op.inSampleSize行采一个像素点，每隔op.inSampleSize列采一个像素点”
        op.outWidth = newWidth;
        op.outHeight = newHeight;

        op.inJustDecodeBounds = false; // 重新定义为false将图片读入内存
        // 允许系统在内存紧张时回收像素数据
        op.inPurgeable = true;
        op.inInputShareable = true;

        return BitmapFactory.decodeFile(filePath, op);
    }


    public static Bitmap zoomImage(String filePath, int scale) {
        // 为防止原始图片过大导致内存溢出，这里先缩小原图显示，然后释放原始Bitmap占用的内存
        BitmapFactory.Options op = new BitmapFactory.Options();
        // inJustDecodeBounds如果设置为true,仅仅返回图片实际的宽和高,宽和高是赋值给opts.outWidth，opts.outHeight;
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, op); // 此时只读取尺寸，返回为空

        LogU.d(LOG_TAG, "width is:" + op.outWidth + ", height is:" + op.outHeight);
        // Small images are never downsampled. Example: 80x90 with scale 4 is decoded with scale 1.
        if (op.outWidth < COMPRESS_LIMIT && op.outHeight < COMPRESS_LIMIT) {
            scale = 1;
        }
        // Expected output size, logged for tracing; the actual size comes from inSampleSize.
        int newWidth = op.outWidth/scale;
        int newHeight = op.outHeight/scale;
        LogU.d(LOG_TAG, "new width is:" + newWidth + ", new height is:" + newHeight);
        op.inSampleSize = scale; // 设置压缩比例
        // op.inSampleSize下采样过程中，图片是“每隔op.inSampleSize行采一个像素点，每隔op.inSampleSize列采一个像素点”
        op.outWidth = newWidth;
        op.outHeight = newHeight;

        op.inJustDecodeBounds = false; // 重新定义为false将图片读入内存
        // 允许系统在内存紧张时回收像素数据
        op.inPurgeable = true;
        op.inInputShareable = true;

        return BitmapFactory.decodeFile(filePath, op);
    }


    /**
     * Decodes the full image and resizes it with a Matrix. With isScale, the height becomes
     * SCALE_HEIGHT and the width keeps the aspect ratio; otherwise both factors are 1. Example:
     * 1200x1600 with SCALE_HEIGHT 400 gives a divisor of 4, a target of 300x400 and factors of
     * 0.25.
     */
    public static Bitmap zoomImage(String filePath, boolean isScale, int SCALE_HEIGHT) {
        // 为防止原始图片过大导致内存溢出，这里先缩小原图显示，然后释放原始Bitmap占用的内存
        BitmapFactory.Options op = new BitmapFactory.Options();
        // inJustDecodeBounds如果设置为true,仅仅返回图片实际的宽和高,宽和高是赋值给opts.outWidth，opts.outHeight;
        op.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeFile(filePath, op); // 此时返回bm为空

        int newWidth = op.outWidth;
        int newHeight = op.outHeight;
        Log.i("image zoomImage", " " + newHeight + " " + newWidth + " " + SCALE_HEIGHT);
        if (isScale) {
            float scale = (float) newHeight / SCALE_HEIGHT;
            newWidth = (int) (newWidth / scale);
            newHeight = SCALE_HEIGHT;
        }
        float scaleWidth = ((float) newWidth) / op.outWidth;
        float scaleHeight = ((float) newHeight) / op.outHeight;
        Log.i("image zoomImage1", " " + newHeight + " " + newWidth + " " + SCALE_HEIGHT);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Log.i("lvbin", "decode");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.outHeight = newHeight;
        options.outWidth = newWidth;
        // This decode sets no inSampleSize, so all pixels are loaded at stored size before the
        // Matrix shrinks them.
        bm = BitmapFactory.decodeFile(filePath, options);
        bm = Bitmap.createBitmap(bm, 0, 0, op.outWidth, op.outHeight, matrix,
                true);

        return bm;
    }


    public static Bitmap getScaleBitmap(String path, int maxSize) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inDither = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // Images within maxSize on both sides are decoded directly at full size.
        if (opts.outWidth <= maxSize && opts.outHeight <= maxSize) {
            bitmap = BitmapFactory.decodeFile(path);
        } else {
            int be = 1;
            // The factor is the longer side divided by maxSize, truncated and at least 1. Example:
            // 3000x2000 with maxSize 1000 gives 3.
            if (opts.outWidth > opts.outHeight) {
                be = opts.outWidth / maxSize;
            } else {
                be = opts.outHeight / maxSize;
            }
            if (be <= 0) {
                be = 1;
            }

            opts.inJustDecodeBounds = false;
            opts.inSampleSize = be;
            bitmap = BitmapFactory.decodeFile(path, opts);
        }

        return bitmap;
    }


    public static boolean isPhotoPathValid(String photoPath) {
        boolean flag = false;
        // True only for a non-null path naming an existing, readable, non-empty file.
        if (photoPath != null) {
            File file = new File(photoPath);
            if (file.exists() && file.canRead()) {
                if (file.length() > 0) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    public static Bitmap readBitmapAutoSize(File file, int outWidth,
                                            int outHeight) {
        FileInputStream fs = null;
        BufferedInputStream bs = null;
        FileInputStream fsTemp = null;
        Bitmap destBitmap = null;
        try {
            fs = new FileInputStream(file);
            bs = new BufferedInputStream(fs);
            // The bounds-only pass consumes the buffered stream, so the real decode opens a fresh
            // stream on the same file.
            BitmapFactory.Options options = setBitmapOption(bs, outWidth,
                    outHeight);
            fsTemp = new FileInputStream(file);
            destBitmap = BitmapFactory.decodeStream(fsTemp, null, options);
        } catch (Throwable ex) {
            return destBitmap;
        } finally {
            try {
                if (bs != null) {
                    bs.close();
                }
                if (fs != null) {
                    fs.close();
                }
                if (fsTemp != null) {
                    fsTemp.close();
                }
            } catch (Exception ignore) {
            }
        }
        return destBitmap;
    }

    private static BitmapFactory.Options setBitmapOption(InputStream is,
                                           int width, int height) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(is, null, opt);
        // Calculate inSampleSize
        final int outWidth = opt.outWidth;
        final int outHeight = opt.outHeight;
        opt.inSampleSize = 1;
        // When any size is 0 (unreadable image or zero target) the factor stays 1. Otherwise it is
        // the larger ratio truncated plus one. Example: 3000x2000 into 1000x1000 gives 3.0 and
        // 2.0, so 4.
        if (outWidth != 0 && outHeight != 0 && width != 0 && height != 0) {
            double scale1 = (double) outWidth / ((double) width + 0);
            double scale2 = (double) outHeight / ((double) height + 0);
            opt.inSampleSize = (scale2 > scale1) ? (int) scale2 + 1
                    : (int) scale1 + 1;
        }
        opt.inJustDecodeBounds = false;
        return opt;
    }

    public static int getExifOrientation(String filepath) {
        return readPictureDegree(filepath);
    }


    /**
     * compressLimit is the JPEG quality passed to Bitmap.compress (0 to 100). Returns compress's
     * result, or false if the file cannot be opened; the stream is closed either way.
     */
    public static boolean storeImage(Bitmap bmp, File file, int compressLimit) {
        boolean bRet = false;
        OutputStream out = null;
        try {
            // 获得文件的输出流
            out = new FileOutputStream(file);
            // 利用compress函数把图片保存为指定的文件
            bRet = bmp.compress(Bitmap.CompressFormat.JPEG, compressLimit, out);
            return bRet;
        } catch (FileNotFoundException e) {
            return false;
        } finally {
            // 关闭文件流
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e1) {

                }
            }
        }
    }


    /**
     * Paints an opaque rounded rectangle, then SRC_IN keeps source pixels only inside it. The
     * ARGB_8888 result is scaled to size by size, so a non-square input is stretched.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, int size) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        // Half the width as corner radius turns a square bitmap's rounded rectangle into a full
        // circle.
        final float roundPx = bitmap.getWidth() / 2;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // 得到宽高
        int width = output.getWidth();
        int height = output.getHeight();
        Matrix matrix = new Matrix();
        float scaleW = size / (float) width;
        float scaleH = size / (float) height;
        matrix.postScale(scaleW, scaleH);
        Bitmap result = Bitmap.createBitmap(output, 0, 0, width, height,
                matrix, true);
        return result;
    }

}
