/*
 * Lets the user pick a square region of a local image and saves it as a scaled-down
 * JPEG-quality-90 file, returning its path to the caller. onCreate reads the CROP_IMAGE_URL extra
 * and starts LoadImageTask, which decodes and EXIF-rotates the image off the main thread.
 * onPostExecute then sets up the screen bounds and calls reloadCropView(true), which fits the
 * bitmap to the screen through minZoom and center and lays a CropView frame over it. Rotation
 * rebuilds the bitmap and calls reloadCropView(false). Save maps the frame from screen pixels back
 * to bitmap pixels, crops, stores and finishes with RESULT_OK.
 */
package top.talvenia.tourist.widgets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import top.talvenia.tourist.R;
import top.talvenia.tourist.utils.DensityUtil;
import top.talvenia.tourist.utils.FileUtil;
import top.talvenia.tourist.utils.image.ImageProcessor;

/**
 * 图片裁剪
 */
public class CropActivity extends Activity {

    /**
     * ImageView
     */
    private ImageView image;
    /**
     * 转换Matrix
     */
    private Matrix matrix;
    /**
     * 图片Bitmap
     */
    private Bitmap bitmap;
    /**
     * 裁剪View
     */
    private CropView cropView;
    /**
     * 手机屏幕尺寸
     */
    private Point screenSize;
    /**
     * 限制因素，进行压缩，缩小图片
     */
    private float minScaleR;

    /**
     * Requested output width in pixels from the OUTPUT_X extra (default 1000); it caps the saved
     * width and sets the frame's smallest size on screen.
     */
    private float outputX;

    /**
     * Requested output height in pixels from the OUTPUT_Y extra (default 1000), used like outputX.
     */
    private float outputY;

    private String outputUrl;
    /**
     * Loading overlay; while it is visible, save and cancel clicks are ignored.
     */
    private View processBar;

    /**
     * Source image path; when no OUTPUT_URL is given, it is also the file name used under the
     * thumbnail directory.
     */
    private String cropImageUrl;

    private ProgressDialog mPd;

    public static final String CROP_IMAGE_URL = "cropImageUrl";
    public static final String OUTPUT_URL = "outputUrl";
    public static final String OUTPUT_X = "outputX";
    public static final String OUTPUT_Y = "outputY";
    /**
     * Extra holding a multiplier for the starting frame size; the result is still raised to the
     * smaller of the output bounds.
     */
    public static String FRAME_SIZE_SCALE = "frame_size_scale";
    private float initFrameSizeScale = 1;

    private View.OnClickListener rotateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resetting to identity first lets minZoom and center rebuild the transform for the
            // new bitmap; otherwise the old scale and offset would compound with the new ones.
            matrix.reset();
            image.setImageMatrix(matrix);
            Matrix rotateMatrix = new Matrix();
            // The left_rotate view turns the image 90 degrees counter-clockwise; any other view
            // turns it 90 degrees clockwise.
            if (v.getId() == R.id.left_rotate) {
                rotateMatrix.postRotate(-90);
            } else {
                rotateMatrix.postRotate(90);
            }
            Bitmap tmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), rotateMatrix, true);
            // The view is detached from the old bitmap before it is recycled, so it never draws a
            // recycled bitmap.
            image.setImageBitmap(null);
            bitmap.recycle();
            bitmap = tmp;
            reloadCropView(false);
        }
    };

    /**
     * Shows the current bitmap fitted to the screen and builds (isFirst) or resets the crop frame.
     * Example: a 2000x1000 bitmap on a 1080-wide screen gives minScaleR 0.54, so the bitmap is
     * shown at 1080x540; with 1000x1000 output, outputW and outputH become 540, and the square
     * frame starts at min(1080, 540) = 540.
     */
    private void reloadCropView(boolean isFirst) {
        image.setImageBitmap(bitmap);
        minZoom();
        center(true, true);
        image.setImageMatrix(matrix);
        RectF rec = new RectF();
        // Mapping an empty rect only carries its origin through the matrix, giving the on-screen
        // top-left of the bitmap; the right and bottom edges are then set from the bitmap size
        // times the same scale minZoom applied.
        matrix.mapRect(rec);

        rec.right = (float) (rec.left + bitmap.getWidth()
                * Math.min(1.0, minScaleR));
        rec.bottom = (float) (rec.top + bitmap.getHeight()
                * Math.min(1.0, minScaleR));

        float outputW = (float) (outputX * Math.min(1.0, minScaleR));
        float outputH = (float) (outputY * Math.min(1.0, minScaleR));

        // Frame minimums are capped at the displayed bitmap size, so the minimum never exceeds the
        // area the frame must stay inside.
        if (!(outputW < rec.right - rec.left)) {
            outputW = rec.right - rec.left;
        }
        if (!(outputH < rec.bottom - rec.top)) {
            outputH = rec.bottom - rec.top;
        }
        float initFrameSize;
        // The starting frame is a square whose side is the shorter side of the displayed bitmap.
        if (rec.right - rec.left < rec.bottom - rec.top) {
            initFrameSize = rec.right - rec.left;
        } else {
            initFrameSize = rec.bottom - rec.top;
        }

        initFrameSize = initFrameSize * initFrameSizeScale;

        float min = outputW < outputH ? outputW : outputH;
        // Whatever the scale extra asks for, the frame is never smaller than the shorter output
        // bound.
        if (!(initFrameSize > min)) {
            initFrameSize = min;
        }

        if (isFirst) {
            // Listeners and the CropView are set up only once; later reloads reuse the same
            // CropView through init.
            findViewById(R.id.save).setOnClickListener(save2cancelListener);
            findViewById(R.id.cancel).setOnClickListener(save2cancelListener);
            findViewById(R.id.left_rotate).setOnClickListener(rotateListener);
            cropView = new CropView(this, rec, initFrameSize, initFrameSize,
                    outputH, outputW);
            addContentView(cropView, image.getLayoutParams());
        } else {
            cropView.init(rec, initFrameSize, initFrameSize, outputH, outputW);
            cropView.invalidate();
        }
    }

    private View.OnClickListener save2cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored while the image is still loading.
            if (processBar.getVisibility() == View.VISIBLE) return;
            switch (v.getId()) {
                case R.id.save:
                    // Disabling the button keeps a second tap from starting another save during
                    // this one.
                    v.setClickable(false);
                    mPd = new SafeProgressDialog(CropActivity.this);
                    mPd.setTitle("正在保存图片");
                    mPd.setMessage("处理图片中...");
                    mPd.show();
                    RectF rectF = cropView.getRectF();
                    RectF rectFBitmap = cropView.getBitmapRectF();
                    float scale = 1;
                    // Only a shrink was applied in minZoom, so a bitmap shown at full size
                    // (minScaleR of 1 or more) needs no scaling back.
                    if (minScaleR < 1) {
                        scale = minScaleR;
                    }
                    // Converts the frame from screen pixels to bitmap pixels. Example: frame left
                    // 300 over a bitmap starting at 0 with scale 0.54 gives x = 555, and a
                    // 540-pixel-wide frame gives width 1000.
                    int x = (int) ((rectF.left - rectFBitmap.left) / scale);
                    int y = (int) ((rectF.top - rectFBitmap.top) / scale);
                    int width = (int) ((rectF.right - rectF.left) / scale);
                    int height = (int) ((rectF.bottom - rectF.top) / scale);
                    Matrix cropMatrix = new Matrix();
                    // The crop is only ever shrunk to fit outputX by outputY, keeping its aspect
                    // ratio; a region smaller than the output is stored at its own size.
                    float cropScale = Math.min(outputX / width, outputY / height);
                    if (cropScale < 1) {
                        cropMatrix.postScale(cropScale, cropScale);
                    }
                    Bitmap cropBitmap = Bitmap.createBitmap(bitmap, x, y,
                            width, height, cropMatrix, true);

                    outputUrl = getIntent().getStringExtra(OUTPUT_URL);
                    File file;
                    // With no OUTPUT_URL, the file goes under the thumbnail directory and is named
                    // by the source path string.
                    if ("".equals(outputUrl) || outputUrl == null) {
                        file = new File(FileUtil.getDirThumbnail(CropActivity.this), cropImageUrl);
                    } else {
                        file = new File(outputUrl);
                    }
                    boolean saved = ImageProcessor.storeImage(cropBitmap, file, 90);
                    // If storing fails, the activity stays open with the button re-enabled so the
                    // user can try again.
                    if (saved) {
                        Intent intent = new Intent();
                        image.setImageBitmap(null);
                        bitmap.recycle();
                        cropBitmap.recycle();
                        // The caller receives the absolute path of the saved file under the
                        // OUTPUT_URL key.
                        intent.putExtra(OUTPUT_URL, file.getAbsolutePath());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    v.setClickable(true);
                    mPd.dismiss();
                    break;
                case R.id.cancel:
                    recycle();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen with no title bar, so the screen size used for fitting matches the space the
        // image can fill.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.crop_image_cut);
        processBar = findViewById(R.id.progress);
        ((TextView) processBar.findViewById(R.id.tvProgressText)).setText("图片加载中");

        cropImageUrl = getIntent().getStringExtra(CROP_IMAGE_URL);
        // A missing or empty source path closes the activity at once, with no result set.
        if (!"".equals(cropImageUrl) && cropImageUrl != null) {
            processBar.setVisibility(View.VISIBLE);
            LoadImageTask loadImageTask = new LoadImageTask();
            loadImageTask.execute(cropImageUrl);
        } else {
            this.finish();
        }
    }

    /**
     * Shifts the matrix so the mapped bitmap is centered along any axis where it is smaller than
     * the screen; otherwise it pulls an edge that has moved inward back to the screen edge.
     * Example: a 540-tall bitmap whose top is at 0, in a 1800-tall area, gets deltaY = (1800 -
     * 540) / 2 - 0 = 630.
     */
    protected void center(boolean horizontal, boolean vertical) {
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(rect);

        float height = rect.height();
        float width = rect.width();

        float deltaX = 0, deltaY = 0;
        if (vertical) {
            int screenHeight = screenSize.y;
            if (height < screenHeight) {
                deltaY = (screenHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < screenHeight) {
                deltaY = image.getHeight() - rect.bottom;
            }
        }
        if (horizontal) {
            int screenWidth = screenSize.x;
            if (width < screenWidth) {
                deltaX = (screenWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < screenWidth) {
                deltaX = screenWidth - rect.right;
            }
        }
        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * 最小缩放比例，放大缩小，此处使用缩小
     */
    private void minZoom() {
        // The smaller of the width and height ratios is the largest scale at which the whole
        // bitmap fits the screen area.
        minScaleR = Math.min((float) screenSize.x / (float) bitmap.getWidth(),
                (float) screenSize.y / (float) bitmap.getHeight());
        // Only shrinking is applied; smaller images stay at their natural size. minScaleR is kept
        // even when above 1, so callers clamp it with min(1.0, ...).
        if (minScaleR < 1.0) {
            matrix.postScale(minScaleR, minScaleR);
        }
    }

    /**
     * 按钮返回
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        recycle();
    }

    /**
     * Guarded so that a cancel after a failed load, or a second call, does not touch a null or
     * already recycled bitmap.
     */
    private void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            image.setImageBitmap(null);
            bitmap.recycle();
        }
    }

    class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            String imgPath = params[0];
            // Decoding passes 1600 and 2400 as size limits to the image reader, then corrects the
            // orientation from the EXIF tag so the crop works on the upright image.
            Bitmap bitmap = ImageProcessor.readBitmapAutoSize(new File(imgPath), 1600, 2400);
            int rotate = ImageProcessor.getExifOrientation(imgPath);
            if (rotate != 0) {
                Matrix m = new Matrix();
                m.setRotate(rotate);
                Bitmap tmp = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
                // The unrotated copy is released at once, so only one full bitmap stays in memory.
                bitmap.recycle();
                bitmap = tmp;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Runs on the main thread; a null result (decode failed) closes the activity.
            bitmap = result;
            if (bitmap == null) {
                finish();
            } else {
                Intent intent = getIntent();
                outputX = intent.getIntExtra(OUTPUT_X, 1000);
                outputY = intent.getIntExtra(OUTPUT_Y, 1000);
                initFrameSizeScale = intent.getFloatExtra(FRAME_SIZE_SCALE, 1);
                DisplayMetrics dm = getResources().getDisplayMetrics(); // 获取屏幕分辨率
                screenSize = new Point();
                // The usable height is the screen height minus 45 dp, and this reduced box bounds
                // both the fitting scale and the centering.
                screenSize.y = dm.heightPixels - DensityUtil.dip2px(CropActivity.this, 45);
                screenSize.x = dm.widthPixels;
                image = (ImageView) findViewById(R.id.image);
                matrix = new Matrix();
                reloadCropView(true);
                // The overlay is hidden only after the frame is ready, which also re-enables the
                // save and cancel buttons.
                processBar.setVisibility(View.GONE);
            }
        }
    }
}
