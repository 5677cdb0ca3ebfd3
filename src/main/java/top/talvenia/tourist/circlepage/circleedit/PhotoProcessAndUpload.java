/*
 * Uploads each chosen picture twice to an OSS bucket, once as the original ("big") and once as a
 * scaled copy ("small"), then reports all results in one callback. A single instance sets up the
 * OSS service once, reading its keys and bucket name from manifest meta-data. executorImageUpload
 * starts two workers per path on a new pool of 2n threads. Each worker adds an indexed result to a
 * synchronized list and then waits on a CyclicBarrier of 2n parties. The barrier action calls the
 * listener on the last thread to arrive. The listener must be set before the upload starts, and
 * mResponseSet and mContext are shared by every call.
 */
package top.talvenia.tourist.circlepage.circleedit;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSToolKit;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import top.talvenia.tourist.circlepage.photo.model.PhotosStore;
import top.talvenia.tourist.utils.DensityUtil;
import top.talvenia.tourist.utils.image.ImageProcessor;
import top.talvenia.tourist.utils.image.PhotoUtil;

public class PhotoProcessAndUpload {

    /**
     * 发表太线需要上传大图 小图 至OSS后才能调用提交订单data
     */

    private Context mContext;
    private UpLoadSuccess mUpLoadListener;
    private ImageUploadResult mResponseSet;
    /**
     * Created under the class lock on first use. The context of that first call is the one used by
     * initOss.
     */
    private static PhotoProcessAndUpload INSTANCE = null;
    private String ossHostId = "oss-cn-shenzhen.aliyuncs.com";
    private OSSService ossService;
    private OSSBucket bucket;
    /**
     * Static values set once in initOss. The token generator reads them again for every signed
     * request.
     */
    static String accessKey;
    static String screctKey;
    static String bucketName;
    /**
     * Type tags stored on each result. CircleEditActivity.fillData compares against them to choose
     * the big or small URL.
     */
    public static String BIG = "big";
    public static String SMALL = "small";

    private PhotoProcessAndUpload() {
    }

    public static PhotoProcessAndUpload getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (PhotoProcessAndUpload.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PhotoProcessAndUpload();
                    INSTANCE.initOss(context);
                }
            }
        }
        return INSTANCE;
    }

    public void executorImageUpload(Context context, List<String> paths) {
        // Each call gets a new result list. It is synchronized because up to 2n workers add to it
        // at the same time.
        mResponseSet = new ImageUploadResult();
        mResponseSet.setResult(Collections.synchronizedList(new ArrayList<ImageUploadResult.ImageResult>()));
        mContext = context;
        // Two parties per path. Example: 3 paths give 6 parties and 6 threads, and the listener
        // fires once, after the sixth worker arrives. The path list must not be empty, because a
        // barrier needs at least one party; the activity refuses to post with no pictures.
        CyclicBarrier barrier = new CyclicBarrier(paths.size() * 2, new Runnable() {
            @Override
            public void run() {//所有任务执行完毕会执行一次
                Log.i("image", "all success size" + mResponseSet.getResult().size());
                if (mUpLoadListener != null) {
                    mUpLoadListener.upLoadImageSuccess(mResponseSet);
                }
            }
        });
        Executor executor = Executors.newFixedThreadPool(paths.size() * 2);
        int pathSize = paths.size();
        for (int i = 0; i < pathSize; i++) {
            // Type 0 uploads the original as big. Type 1 scales the picture first and uploads the
            // copy as small. Both carry the picture's index i.
            executor.execute(new CyclicBarrierWorker(0, paths.get(i), i, pathSize, barrier));
            executor.execute(new CyclicBarrierWorker(1, paths.get(i), i, pathSize, barrier));
        }
    }

    private class CyclicBarrierWorker implements Runnable {

        private CyclicBarrier barrier;
        private int index;
        private int sumNum;
        private int type;
        private String path;

        public CyclicBarrierWorker(int type, String path, int index, int sumNum, CyclicBarrier barrier) {
            this.type = type;
            this.path = path;
            this.index = index;
            this.sumNum = sumNum;
            this.barrier = barrier;
        }

        @Override
        public void run() {
            // Upload failures are caught inside uploadToOss, and a failed scale just skips the
            // upload. So every worker still reaches await and the barrier always trips; failed
            // pictures are simply missing from the results.
            if (type == 0) {
                uploadToOss(path, BIG, index);
                Log.i("image", "upload type 0" + "index =" + index);
            }
            if (type == 1) {
                String newPath = bigImage2smallImage(path,sumNum);
                if (newPath != null) {
                    uploadToOss(newPath, SMALL, index);
                    Log.i("image", "upload type 1" + "index =" + index);
                }
            }
            try {
                barrier.await();//等待其他任务完成数量达到要求
            } catch (InterruptedException | BrokenBarrierException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The target size is 150 dp when only one picture is posted and 70 dp otherwise. The copy is
     * saved as a JPEG at quality 80, named by System.nanoTime so names do not collide. It returns
     * null if the save fails.
     */
    private String bigImage2smallImage(String bigImagePath,int sumNum) {
        int bigResId;
        if (sumNum == 1) {
            bigResId = DensityUtil.dip2px(mContext, 150);
        } else {
            bigResId = DensityUtil.dip2px(mContext, 70);
        }
        float start = System.currentTimeMillis();
        Bitmap small = ImageProcessor.zoomImage(bigImagePath, true, bigResId);
        String smallImagePath = PhotoUtil.getPhotoPath(mContext) + System.nanoTime() + ".jpg";
        boolean isSuccess = PhotosStore.getInstance().checkSaveSuccess(smallImagePath, small, 80);
        if (isSuccess) {
            Log.i("image", "cost time " + "  " + (System.currentTimeMillis() - start));
        } else {
            smallImagePath = null;
        }
        return smallImagePath;
    }

    public PhotoProcessAndUpload setUpLoadListener(UpLoadSuccess upLoadListener) {
        mUpLoadListener = upLoadListener;
        return this;
    }

    public interface UpLoadSuccess {
        void upLoadImageSuccess(ImageUploadResult result);
    }

    private void initOss(Context context) {
        ossService = OSSServiceProvider.getService();
        ossService.setApplicationContext(context.getApplicationContext());
        ossService.setGlobalDefaultHostId(ossHostId);//指定OSS域
        ossService.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);

        ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
            @Override
            public String generateToken(String httpMethod, String md5,
                                        String type, String date, String ossHeaders,
                                        String resource) {
                // Signs the request fields joined by newlines, with the headers and resource
                // appended, using the access and secret keys.
                String content = httpMethod + "\n" + md5 + "\n" + type + "\n"
                        + date + "\n" + ossHeaders + resource;
                return OSSToolKit.generateToken(accessKey, screctKey, content);
            }
        });
        // Sets the service's standard time to the device clock in epoch seconds, taken once at
        // setup.
        ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
        ClientConfiguration conf = new ClientConfiguration();
        // 连接超时
        conf.setConnectTimeout(15 * 1000);
        // socket超时
        conf.setSocketTimeout(15 * 1000);
        // 最大连接数
        conf.setMaxConnections(50);
        // 同时执行的最大并发请求数
        conf.setMaxConcurrentTaskNum(10);
        ossService.setClientConfiguration(conf);
        try {
            // If the package lookup fails, the three values stay null and the bucket is requested
            // with a null name.
            accessKey = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.alibaba.app.ossak");
            screctKey = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.alibaba.app.osssk");
            bucketName = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA).metaData.getString("com.alibaba.app.ossbucketname");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        bucket = ossService.getOssBucket(bucketName);//指定bucket
    }

    /**
     * The local file name is used as the object key. A missing file, or an upload that throws,
     * records no result, so that picture's index is left without this type.
     */
    public void uploadToOss(String smallImagePath, String type, int index) {
        File file = new File(smallImagePath);
        if (file.exists()) {
            OSSFile ossSmallFile = ossService.getOssFile(bucket, file.getName());
            try {
                ossSmallFile.setUploadFilePath(file.getAbsolutePath(),"application/octet-stream");
                ossSmallFile.upload();
            } catch (FileNotFoundException | OSSException e) {
                e.printStackTrace();
                return;
            }
            ImageUploadResult.ImageResult result = new ImageUploadResult.ImageResult();
            // The stored path is the object's resource URL. The activity sends it as the big or
            // small URL.
            result.setPath(ossSmallFile.getResourceURL());
            result.setType(type);
            result.setIndex(index);
            Log.i("image", result.getType() + "  " + result.getIndex() + " " + result.getPath());
            mResponseSet.getResult().add(result);
        }
    }
}
