/*
 * Static helpers that decode image files into Bitmaps at reduced size, correct their orientation
 * from EXIF data, save them as JPEG and mask them to a round shape. Most decoders make two passes:
 * one with inJustDecodeBounds reads only the size into the options, then a real decode uses an
 * inSampleSize derived from that size. scaleAndRotate combines calculateInSampleSize and
 * readPictureDegree, and readBitmapAutoSize gets its sample size from setBitmapOption. rotateImage
 * recycles the bitmap passed in whenever it returns a new one, so callers must drop that reference
 * afterwards.
 */
package top.talvenia.tourist.utils.image;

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
     * Starts from half the raw size and doubles the sample size until both halves fit within
     * reqMax, so the result is a power of two. For 4000x3000 and reqMax 800, the halves 2000x1500
     * give 2. The next halves, 1000x750, still exceed 800 and give 4, and 500x375 fit, so 4 is
     * returned. reqMax must not be negative, because the halving stops at zero.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqMax) {
        // Half of the raw height and width of image
        int height = options.outHeight / 2;
        int width = options.outWidth / 2;
        int inSampleSize = 1;

        while ((height > reqMax || width > reqMax)) {
            inSampleSize *= 2;
            height /= 2;
            width /= 2;
        }

        return inSampleSize;
    }

    /* 读取一个适当大小的图 */
    public static Bitmap scaleAndRotate(String imgPath, int reqMax) {
        Bitmap temp = null;
        // Returns null for a null or empty path, a failed bounds read, a non-positive height or a
        // failed decode.
        if (imgPath == null || "".equals(imgPath)) {
            return temp;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass fills in only the dimensions of opts and allocates no pixels.
        opts.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(imgPath, opts);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        int srcWidth = opts.outWidth;
        int srcHeight = opts.outHeight;
        if (srcHeight > 0 && srcHeight > 0) {
            opts.inJustDecodeBounds = false;
            // Reuses opts, whose outWidth and outHeight now hold the raw size that
            // calculateInSampleSize reads.
            opts.inSampleSize = calculateInSampleSize(opts, reqMax);
            // The expected size after sampling: 4000x3000 at sample size 4 gives 1000x750.
            int destWidth = srcWidth / opts.inSampleSize;
            int destHeight = srcHeight / opts.inSampleSize;
            // RGB_565 takes two bytes per pixel, half of ARGB_8888, but has no alpha channel.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap b = BitmapFactory.decodeFile(imgPath, opts);
            if (b == null) {
                return null;
            }
            float scaleWid = ((float) reqMax) / destWidth;
            float scaleHei = ((float) reqMax) / destHeight;
            // Picks the smaller factor so both sides fit reqMax: for 1000x750 and 800, 0.8 wins
            // over about 1.07.
            float realScale = scaleWid < scaleHei ? scaleWid : scaleHei;
            int degree = ImageProcessor.readPictureDegree(imgPath);
            Matrix m = new Matrix();
            // The rotation and the fit scale are applied only when EXIF reports a turn. With
            // degree 0 the matrix is null and the sampled size is kept.
            if (degree != 0) {
                m.setRotate(degree);
                m.postScale(realScale, realScale);
            } else {
                m = null;
            }
            Bitmap nb = Bitmap.createBitmap(b, 0, 0, destWidth, destHeight, m, true);
            // createBitmap may return the source itself when no transform applies, so b is
            // recycled only when a distinct copy was made.
            if (nb != b) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            return nb;
        }
        return null;
    }

    public static Bitmap rotateImage(String imgPath, Bitmap b) {
        Bitmap temp = null;
        // Returns null for a null path, even when b is set.
        if (imgPath == null) {
            return temp;
        }
        int degree = ImageProcessor.readPictureDegree(imgPath);
        if (degree != 0) {
            // Any failure here, including running out of memory or a null b, is swallowed and
            // leaves the result null. A degree of 0 skips this block and returns b untouched.
            try {
                Matrix m = new Matrix();
                m.setRotate(degree);
                Bitmap nb = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                // The source is recycled once it has been replaced, so the caller's reference to b
                // is no longer usable.
                if (nb != b) {
                    if (b != null && !b.isRecycled()) {
                        b.recycle();
                    }
                }
                temp = nb;
            } catch (Throwable e) {
            }
        } else {
            temp = b;
        }
        return temp;
    }

    /**
     * 读取照片方向
     *
     * @param path 照片路径
     * @return 照片方向
     */
    public static int readPictureDegree(String path) {
        // Stays 0 for normal, missing, mirrored or transposed orientations, and also when the file
        // can't be read.
        int degree = 0;
        try {
            ExifInterface exifReader = new ExifInterface(path);
            int orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL/* 1 */);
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
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Decodes imgPath sampled down toward newWidth x newHeight. The result keeps the image's own
     * aspect ratio instead of matching the target exactly.
     */
    public static Bitmap zoomImage(String imgPath, int newWidth, int newHeight) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        // 只读取图片尺寸
        BitmapFactory.decodeFile(imgPath, op);
        // 计算缩放比
        int xScale = op.outWidth / newWidth;
        int yScale = op.outHeight / newHeight;
        // Takes the larger integer ratio: 4000x3000 into 800x800 gives 5 and 3, so 5. Both targets
        // must be non-zero, because they divide the raw size.
        int scale = xScale > yScale ? xScale : yScale;
        op.inSampleSize = scale;
        op.outWidth = newWidth;
        op.outHeight = newHeight;
        op.inJustDecodeBounds = false;
        op.inPurgeable = true;
        op.inInputShareable = true;
        return BitmapFactory.decodeFile(imgPath, op);
    }

    /**
     * Decodes at the given inSampleSize. scale must be non-zero, because the raw size is divided
     * by it first.
     */
    public static Bitmap zoomImage(String imgPath, int scale) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        // 只读取图片尺寸
        BitmapFactory.decodeFile(imgPath, op);
        // 计算缩放比
        int newWidth = op.outWidth / scale;
        int newHeight = op.outHeight / scale;
        op.inSampleSize = scale;
        op.outWidth = newWidth;
        op.outHeight = newHeight;
        op.inJustDecodeBounds = false;
        op.inPurgeable = true;
        op.inInputShareable = true;
        return BitmapFactory.decodeFile(imgPath, op);
    }

    /**
     * Decodes the image at full resolution. When isScale is set, a matrix then shrinks it so its
     * height becomes SCALE_HEIGHT and its width keeps the aspect ratio; otherwise the result stays
     * full size.
     */
    public static Bitmap zoomImage(String imgPath, boolean isScale, int SCALE_HEIGHT) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        // 只读取图片尺寸
        BitmapFactory.decodeFile(imgPath, op);
        // 计算缩放比
        int newWidth = op.outWidth;
        int newHeight = op.outHeight;
        Log.i("image zoomImage", " " + newHeight + " " + newWidth + " " + SCALE_HEIGHT);
        if (isScale) {
            // For 3000x4000 and SCALE_HEIGHT 800 the factor is 5, which gives 600x800.
            float scale = (float) newHeight / (float) (SCALE_HEIGHT);
            newWidth = (int) ((float) newWidth / scale);
            newHeight = SCALE_HEIGHT;
        }
        // In that example both factors come out as 0.2. When isScale is false both are 1.
        float scaleWidth = (float) (newWidth) / (float) (op.outWidth);
        float scaleHeight = (float) (newHeight) / (float) (op.outHeight);
        Log.i("image zoomImage1", " " + newHeight + " " + newWidth + " " + SCALE_HEIGHT);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Log.i("lvbin", "decode");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.outHeight = newHeight;
        options.outWidth = newWidth;
        // These are fresh options without inSampleSize, so this is a full-size decode. Its size
        // matches the bounds read above, which the createBitmap region below depends on.
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, op.outWidth, op.outHeight, matrix, true);
    }

    //图片大小控制在bound以内
    public static Bitmap getScaleBitmap(String path, int bound) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        option.inDither = false;

        BitmapFactory.decodeFile(path, option);

        int scale = 1;
        // 图片高和宽都不大于设置的bound，则不必对图片进行压缩
        if (option.outWidth > bound || option.outHeight > bound) {
            // Divides the longer side by bound with integer division, so 6000x4000 with bound 2000
            // gives 3.
            if (option.outWidth > option.outHeight) {
                scale = option.outWidth / bound;
            } else {
                scale = option.outHeight / bound;
            }
            // bound must be non-zero. A negative bound makes the quotient non-positive, and this
            // resets it to 1.
            if (scale <= 0) {
                scale = 1;
            }

            option.inJustDecodeBounds = false;
            option.inSampleSize = scale;
            return BitmapFactory.decodeFile(path, option);
        }

        // An image already within bound is decoded at full size with default options.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * True only for a non-null path that names an existing, readable, non-empty file.
     */
    public static boolean isPhotoPathValid(String photoPath) {
        if (photoPath != null) {
            File photoFile = new File(photoPath);
            if (photoFile.exists() && photoFile.canRead() && photoFile.length() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * 根据传入的图文件和目标高宽自适应获取想要的bitmap
     *
     * @param file
     * @param destWidth  目标宽
     * @param destHeight 目标高
     * @return 自适应过的bitmap null：表示读取出错
     */
    public static Bitmap readBitmapAutoSize(File file, int destWidth, int destHeight) {
        // destWidth,destHeight为想要生成的图片宽高
        FileInputStream fs = null;
        BufferedInputStream bs = null;
        Bitmap destBitmap = null;
        FileInputStream fsTemp = null;
        try {
            fs = new FileInputStream(file);
            bs = new BufferedInputStream(fs);
            BitmapFactory.Options options = setBitmapOption(bs, destWidth, destHeight);
            // A second stream is opened because the bounds pass in setBitmapOption has already
            // read from bs, so decoding from bs again would not start at the beginning of the
            // file.
            fsTemp = new FileInputStream(file);
            destBitmap = BitmapFactory.decodeStream(fsTemp, null, options);
            return destBitmap;
        } catch (Throwable e) {
            return null;
        } finally {
            // bs wraps fs, so closing bs also closes fs. fsTemp is a separate stream and is closed
            // on its own.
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
            } catch (Exception e) {
            }
        }
    }

    /**
     * 设置采样率
     * <p/>
     * 通过这个bitmap获取到options.outWidth和outHeight
     *
     * @param input      传入的图像的bitmap输入流
     * @param destWidth  想要生成的图像的宽
     * @param destHeight 想要生成的图像的高
     * @return 设置好采样率的解码参数
     */
    private static BitmapFactory.Options setBitmapOption(InputStream input, int destWidth, int destHeight) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        //设置仅仅解析图像头文件,不在内存中加载图像
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, opt);
        int outWidth = opt.outWidth;
        int outHeight = opt.outHeight;
        //default,设置采样率
        opt.inSampleSize = 1;
        // Leaves the sample size at 1 when any size is zero, which also avoids dividing by a zero
        // target.
        if (outWidth != 0 && outHeight != 0 && destWidth != 0 && destHeight != 0) {
            double w = outWidth / (destWidth + 0.0);
            double h = outHeight / (destHeight + 0.0);
            // Uses the larger ratio, truncated, plus one. 4000x3000 into 800x600 gives 5.0 and
            // 5.0, so 6, and 1000x1000 into 800x800 gives 1.25, so 2.
            opt.inSampleSize = h > w ? (int) h + 1 : (int) w + 1;
        }
        // Turns off bounds-only mode so that the caller's decode with these options produces
        // pixels.
        opt.inJustDecodeBounds = false;
        return opt;
    }

    /**
     * Returns degrees (0, 90, 180 or 270), not the raw EXIF orientation code.
     */
    public static int getExifOrientation(String filepath) {
        return readPictureDegree(filepath);
    }

    public static boolean storeImage(Bitmap bmp, File file, int quality) {
        OutputStream outStream = null;
        boolean result;
        try {
            outStream = new FileOutputStream(file);
            // quality is the JPEG quality from 0 to 100 that Bitmap.compress accepts. The result
            // is whether compress reports success.
            result = bmp.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
        } catch (FileNotFoundException e) {
            // Only a file that can't be opened maps to false; other exceptions propagate to the
            // caller.
            result = false;
        } finally {
            if (outStream != null) {
                // A failing close is ignored and does not change the result.
                try {
                    outStream.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    /**
     * 将bitmap转为圆角图像
     *
     * @param bitmap 标准的bitmap对象
     * @param size   输出图像的边长
     * @return 转过的bitmap
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, int size) {
        // Draws onto a transparent ARGB_8888 bitmap of the source size, so the area outside the
        // mask keeps zero alpha.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        // The corner radius is half the width (integer division), so a square source becomes a
        // circle.
        final float roundPx = bitmap.getWidth() / 2;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only this mask color's opaque alpha matters. With SRC_IN, the later bitmap draw keeps
        // source pixels only where the rounded rect was painted.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        int width = output.getWidth();
        int hight = output.getHeight();

        Matrix matrix = new Matrix();

        // Scales each axis to size separately, so 200x200 with size 100 becomes 100x100, and a
        // non-square image is stretched into a square.
        float scaleX = ((float) size) / width;
        float scaleY = ((float) size) / hight;
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(output, 0, 0, width, hight, matrix, true);
    }
}
