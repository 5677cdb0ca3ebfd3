/*
 * Dialog fragment that lets the user take a photo or pick one from the gallery, then delivers an
 * image path to a DialogDismissCallBack. With the "avatar" action argument, either source is sent
 * to CropActivity, and its result returns under CUT_CODE. Otherwise the picture is scaled, rotated
 * by its EXIF orientation and rewritten as a JPEG on a worker thread while a progress dialog
 * shows. The worker reports back through WrapHandler messages (200 for success, 1 for a read
 * failure, 2 for a write failure), which processHandler handles on the thread that created the
 * handler. returnPhoto puts the final path under PHOTO_PATH, calls back and dismisses the dialog.
 */
package top.talvenia.tourist.widgets;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.activity.CameraActivity;
import top.talvenia.tourist.utils.DensityUtil;
import top.talvenia.tourist.utils.FileUtil;
import top.talvenia.tourist.utils.ToastUtil;
import top.talvenia.tourist.utils.image.ImageProcessor;
import top.talvenia.tourist.utils.image.PhotoUtil;

/**
 * 使用DialogFragment来完成对话框展示
 */
public class PhotoEditDialog extends DialogFragment {

    // 从相册选择
    public static final int ALBUM_CODE = 0x01;
    // 从相机拍摄
    public static final int PHOTO_CODE = 0x02;
    // 编辑后返回
    public static final int CROP_CODE = 0x03;
    // 裁剪后回来
    public static final int CUT_CODE = 0x04;


    // 返回头像存放路径
    public static final String PHOTO_PATH = "photoPath";

    // 压缩图片格式
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    // 回调
    private DialogDismissCallBack mCallBack;

    // 裁剪意图
    private String action;

    // 图片输出路径
    private String picOutPath;

    /**
     * Created fresh by each cropImageUri call and dismissed in processHandler once the worker
     * reports.
     */
    private ProgressDialog progressDialog;

    // handler
    private WrapHandler myHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_photo_pop, container, false);
        // 去掉dialogFragment下面的Title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout photoLayout = (LinearLayout) view.findViewById(R.id.photo_layout);

        // 拍照
        TextView photoButton = (TextView) photoLayout.findViewById(R.id.photo_button);
        // 取消
        TextView cancelButton = (TextView) photoLayout.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // 选择本地照片
        TextView albumsButton = (TextView) view.findViewById(R.id.albums_button);
        albumsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changedPic();
            }
        });
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity != null) {
                    // The timestamped name gives each capture its own path, which is kept in
                    // picOutPath because the camera result reads the location from there rather
                    // than from the returned Intent.
                    picOutPath = PhotoUtil.getPhotoPath(activity) + System.currentTimeMillis() + ".png";
                    File file = new File(picOutPath);
                    // Removes any file already at that path so the camera writes a fresh one.
                    if (file.exists()) {
                        file.delete();
                    }
                    Intent takePhoneIntent = new Intent(activity, CameraActivity.class);
                    takePhoneIntent.setData(Uri.fromFile(file));
                    PhotoEditDialog.this.startActivityForResult(takePhoneIntent, PHOTO_CODE);
                }
            }
        });
        // 获取裁剪意图
        Bundle bundle = getArguments();
        if (bundle != null) {
            action = bundle.getString("action");
        }
        // Created here on the main thread, so messages posted by the worker thread are handled on
        // the main thread.
        myHandler = new WrapHandler(this);

        // Restores the pending camera output path, so a capture still resolves if the fragment was
        // recreated while the camera was open.
        if (savedInstanceState != null) {
            picOutPath = savedInstanceState.getString("PIC_OUT_PATH");
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored only when a capture path exists; a null or empty path is skipped.
        if (picOutPath != null && !"".equals(picOutPath)) {
            outState.putString("PIC_OUT_PATH", picOutPath);
        }
    }

    /**
     * 从相册中获取图片
     */
    private void changedPic() {
        // The picked item comes back as data.getData() under ALBUM_CODE.
        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(Intent.createChooser(getAlbum, "选择图片"), ALBUM_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and leave the dialog open.
        if (resultCode == Activity.RESULT_OK) {
            Context context = getActivity();
            // 选择相册
            if (requestCode == ALBUM_CODE && data != null) {
                // For avatars, CropActivity gets a square output of 100 dp converted to pixels, a
                // timestamped .tmp target in the thumbnail directory and the file path resolved
                // from the gallery Uri.
                if (action != null && "avatar".equals(action)) {
                    Intent intent = new Intent(context, CropActivity.class);
                    intent.putExtra("outputX", DensityUtil.dip2px(context, 100));
                    intent.putExtra("outputY", DensityUtil.dip2px(context, 100));
                    intent.putExtra("outputUrl", FileUtil.getDirThumbnail(context) + "/" + System.currentTimeMillis() + ".tmp");
                    intent.putExtra("cropImageUrl", getFileByUri(data.getData()));
                    startActivityForResult(intent, CUT_CODE);
                } else {
                    // Non-avatar gallery picks take the background scale-and-rotate route.
                    cropImageUri(ALBUM_CODE, data.getData());
                }
            } else if (requestCode == PHOTO_CODE) {
                // There is no data check here, because the photo's location comes from picOutPath,
                // which was set before the camera was launched.
                if (action != null && "avatar".equals(action)) {
                    Intent intent = new Intent(context, CropActivity.class);
                    intent.putExtra("outputX", DensityUtil.dip2px(context, 100));
                    intent.putExtra("outputY", DensityUtil.dip2px(context, 100));
                    intent.putExtra("outputUrl", FileUtil.getDirThumbnail(context) + "/" + System.currentTimeMillis() + ".tmp");
                    intent.putExtra("cropImageUrl", picOutPath);
                    startActivityForResult(intent, CUT_CODE);
                } else {
                    cropImageUri(PHOTO_CODE, Uri.fromFile(new File(picOutPath)));
                }
            } else if (requestCode == CROP_CODE && data != null) {
                // CROP_CODE is also the code processHandler passes to returnPhoto after the
                // background route succeeds.
                returnPhoto(requestCode, data);
            } else if (requestCode == CUT_CODE && data != null) {
                // returnPhoto reads the path from the result's "outputUrl" extra.
                returnPhoto(requestCode, data);

            }
        }
    }

    /**
     * 获取调整压缩后的图片
     */
    private Bitmap zoomCropImage(String picPath) {
        // Returns null if picPath is null or if ImageProcessor.zoomImage throws, including an
        // OutOfMemoryError; doCropImage turns that null into message 1.
        Bitmap backBitmap = null;
        if (picPath != null) {
            try {
                backBitmap = ImageProcessor.zoomImage(picPath, 2);
                // Rotation is applied to the scaled bitmap, but the orientation is read from the
                // original file.
                backBitmap = rotateImage(picPath, backBitmap);
            } catch (Throwable e) {
                System.gc();
            }
        }
        return backBitmap;
    }

    /**
     * 根据参数返回旋转好的图片
     */
    private Bitmap rotateImage(String picPath, Bitmap backBitmap) {
        // Example: EXIF ROTATE_90 gives 90, and createBitmap then turns a 400x300 bitmap into a
        // 300x400 one.
        int digree = readPictureDegree(picPath);
        Bitmap rotateBitmap;
        if (digree != 0 && backBitmap != null) {
            rotateBitmap = null;
            try {
                Matrix m = new Matrix();
                m.setRotate(digree);
                rotateBitmap = Bitmap.createBitmap(backBitmap, 0, 0, backBitmap.getWidth(), backBitmap.getHeight(), m, true);
                // The unrotated source is recycled once the rotated copy exists, so only one large
                // bitmap is kept.
                if (!backBitmap.isRecycled()) {
                    backBitmap.recycle();
                }
                backBitmap = rotateBitmap;
            } catch (Throwable e) {
                // On failure, any rotated copy is freed and the method returns whatever backBitmap
                // holds, normally the unrotated input.
                if (rotateBitmap != null) {
                    try {
                        rotateBitmap.recycle();
                    } catch (Throwable e2) {
                    }
                }
                System.gc();
            }
        }
        return backBitmap;
    }

    /**
     * 读取图片的旋转的角度
     *
     * @param picFile 图片的绝对路径
     * @return 图片的旋转角度
     */
    private int readPictureDegree(String picFile) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(picFile);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to angles; flipped or transposed orientations, a
            // missing tag (read as NORMAL) and an IOException all yield 0.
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
     * 根据Uri返回文件绝对路径
     */
    private String getFileByUri(Uri fileUri) {
        String selectedImagePath = null;
        // file: Uris already carry the path; any other Uri is resolved through a MediaStore query
        // by image id.
        if ("file".equals(fileUri.getScheme())) {
            selectedImagePath = fileUri.getPath();
        } else {
            String path = fileUri.getLastPathSegment();
            if (path != null) {
                String id = path;
                // Segments such as "image:42" keep only the part after the colon, here "42", as
                // the _ID to look up.
                if (path.contains(":")) {
                    id = fileUri.getLastPathSegment().split(":")[1];
                }
                final String[] imageColumns = {MediaStore.Images.Media.DATA};
                final String imageOrderBy = null;
                Uri uri = getUri();
                Activity activity = getActivity();
                // When detached, this returns an empty string, so doCropImage finds no such file
                // and sends message 1.
                if (activity == null) {
                    return "";
                }
                ContentResolver cr = activity.getContentResolver();
                Cursor imageCursor = cr.query(uri, imageColumns, MediaStore.Images.Media._ID + "=?", new String[]{id}, imageOrderBy);
                if (imageCursor != null) {
                    // If no row matches, the result stays null; new File(null) in doCropImage then
                    // throws, is caught, and also ends in message 1.
                    if (imageCursor.moveToFirst()) {
                        selectedImagePath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    }
                    imageCursor.close();
                }
            }
        }
        return selectedImagePath;
    }

    /**
     * 获取图片地址
     */
    private Uri getUri() {
        String state = Environment.getExternalStorageState();
        // Falls back to the internal images table when external storage is not mounted.
        if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        return MediaStore.Images.Media.INTERNAL_CONTENT_URI;

    }

    /**
     * 进行裁剪
     *
     * @param from       裁剪来源
     * @param orgPicUri  裁剪图片获取Uri
     */
    private void doCropImage(final int from, final Uri orgPicUri) {
        // Runs on the worker thread started by cropImageUri; results reach the UI only through
        // myHandler messages, and processHandler is what dismisses the progress dialog.
        File picFile = null;
        Message message = new Message();

        if (orgPicUri != null) {
            try {
                // Gallery Uris need the MediaStore lookup, while camera Uris are file Uris built
                // from picOutPath.
                if (from == ALBUM_CODE) {
                    picFile = new File(getFileByUri(orgPicUri));
                } else {
                    picFile = new File(orgPicUri.getPath());
                }
            } catch (Exception ex) {
                // 无法获取文件时忽略
            }
        }

        Bitmap picBitmap = null;
        if (picFile != null && picFile.exists()) {
            picBitmap = zoomCropImage(picFile.getAbsolutePath());
        }

        // Message 1 covers a missing file, an unresolved Uri and a failed decode alike.
        if (picBitmap == null) {
            message.what = 1;
            myHandler.sendMessage(message);
            return;
        }

        FileOutputStream fileOutStream = null;

        Activity activity = getActivity();
        // 为空则返回
        if (activity == null) {
            return;
        }
        // A local variable with the same name as the field: this JPEG path is separate from the
        // camera's .png capture path, and the field is left unchanged.
        String picOutPath = PhotoUtil.getPhotoPath(activity) + System.currentTimeMillis() + ".jpg";
        File outFile = new File(picOutPath);

        try {
            if (!outFile.exists()) {
                outFile.createNewFile();
            }
            fileOutStream = new FileOutputStream(outFile);
            // Writes JPEG at quality 80 through compressFormat.
            picBitmap.compress(compressFormat, 80, fileOutStream);
            fileOutStream.flush();
        } catch (Exception e) {
            // Any exception while creating or writing the file becomes message 2.
            System.gc();
            message.what = 2;
            myHandler.sendMessage(message);
            return;
        } finally {
            // The finally block frees the bitmap whether or not the write succeeded, including on
            // the early return from the catch block.
            if (picBitmap != null && !picBitmap.isRecycled()) {
                picBitmap.recycle();
            }
            try {
                if (fileOutStream != null) {
                    fileOutStream.close();
                }
            } catch (Exception e2) {
            }
        }

        Intent intent = new Intent();
        // The output file travels as the Intent data, and returnPhoto later turns its path into
        // the PHOTO_PATH extra.
        intent.setData(Uri.fromFile(outFile));
        message.what = 200;
        message.obj = intent;
        myHandler.sendMessage(message);
    }

    /**
     * 处理裁剪图片
     *
     * @param from      来源请求
     * @param orgPicUri 裁剪图片Uri
     */
    private void cropImageUri(final int from, final Uri orgPicUri) {
        Activity activity = getActivity();
        if (activity == null || !(activity instanceof Activity)) {
            return;
        }
        if (orgPicUri == null) {
            ToastUtil.showShortToast(activity, "读取图片失败,请重新选择");
            return;
        }
        // Shown before the worker thread starts and dismissed in processHandler.
        progressDialog = new SafeProgressDialog(getActivity());
        progressDialog.setMessage("处理图片中...");
        progressDialog.show();

        // Decoding and compression run off the main thread, and the anonymous thread holds the
        // fragment until it finishes.
        new Thread() {
            @Override
            public void run() {
                doCropImage(from, orgPicUri);
            }
        }.start();

    }

    /**
     * 返回处理照片
     *
     */
    private void returnPhoto(int requestCode, Intent data) {
        // CROP_CODE results carry a file Uri whose path becomes PHOTO_PATH, while CUT_CODE results
        // already name the file in "outputUrl".
        if (requestCode == CROP_CODE) {
            data.putExtra(PHOTO_PATH, data.getData().getPath());
        } else if (requestCode == CUT_CODE) {
            data.putExtra(PHOTO_PATH, data.getStringExtra("outputUrl"));
        }
        // Expects setDismissCallBack to have been called before any result arrives.
        mCallBack.callBack(data);
        dismiss();
    }

    /**
     * 属性添加回调函数
     */
    public void setDismissCallBack(DialogDismissCallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * 接口回调：
     */
    public static interface DialogDismissCallBack {
        void callBack(Intent intent);
    }

    /**
     * handler使用弱引用
     */
    private static class WrapHandler extends Handler {
        /**
         * A weak reference, so pending messages do not keep a closed fragment alive; messages that
         * arrive after it is collected are dropped.
         */
        WeakReference<PhotoEditDialog> weakReference;

        public WrapHandler(PhotoEditDialog fragment) {
            weakReference = new WeakReference<PhotoEditDialog>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PhotoEditDialog fragment = weakReference.get();
            if (fragment != null) {
                fragment.processHandler(msg);
            }
        }
    }

    private void processHandler(Message msg) {
        Activity activity = getActivity();
        // Skips all handling once the host activity is gone or finishing, including dismissing the
        // progress dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        progressDialog.dismiss();
        if (msg != null) {
            // A success code without an Intent matches no branch, so only the progress dialog is
            // dismissed.
            if (msg.what == 200 && msg.obj != null) {
                Intent intent = (Intent) msg.obj;
                returnPhoto(CROP_CODE, intent);
            } else if (msg.what == 1) {
                ToastUtil.showShortToast(activity, "读取图片失败,请重新选择;或者调整图片压缩设置");
            } else if (msg.what == 2) {
                ToastUtil.showShortToast(activity, "内存空间不足");
            }
        }
    }

}
