/*
 * Checks the server for a newer app version and runs the upgrade dialogs. checkNewVersion sends
 * the installed version code. A reply that carries a version opens a prompt the user cannot
 * cancel. Accepting downloads the APK behind a progress dialog and then passes the file to
 * AppUtil.installPkg. The listener's callBack runs whenever the flow ends without a download: no
 * new version, an error, a declined optional update or a failed optional download. For a forced
 * update, declining or a failed download calls forceExit instead. mUpdateProgressDialog is the
 * only state the download callbacks share.
 */
package top.talvenia.tourist.controller.updater;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

import top.talvenia.tourist.controller.ApkKiller;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.updater.CheckNewVersionParams;
import top.talvenia.tourist.model.api.response.updater.CheckNewVersionResponse;
import top.talvenia.tourist.utils.AppUtil;
import top.talvenia.tourist.utils.FileUtil;
import top.talvenia.tourist.utils.LogU;
import top.talvenia.tourist.utils.ToastUtil;

/**
 * 版本检查更新类
 */

public class UpdateManager {

    private static final String LOG_TAG = UpdateManager.class.getSimpleName();

    /** 下载总时间 */
    public static final int DEFAULT_TIMEOUT = 1000 * 60;

    /** 强制下载 */
    private static final int FORCE_DOWNLOAD = 1;

    private Context mContext;

    /**
     * Created on the first download and reused afterwards; it is null until then, which
     * updateProgress and dimissProgress check before touching it.
     */
    private ProgressDialog mUpdateProgressDialog = null;

    /**
     * May be null, in which case notifyFinish does nothing.
     */
    private CheckNewVersionFinishCallBack mListener;

    public UpdateManager(Context context, CheckNewVersionFinishCallBack listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * 检查新版本
     */
    public void checkNewVersion() {
        // The version code is sent as a decimal string, and the server decides whether anything
        // newer exists.
        int currentVersion = AppUtil.getCurrentVerCode(mContext);
        CheckNewVersionParams params = new CheckNewVersionParams();
        params.setDevice(0);
        params.setClienttype(0);
        params.setVersion(currentVersion + "");
        LogU.d(LOG_TAG, params.toString());
        HttpRequest.getInstance().executorAsyncRequest(mContext, Api.CHECK_NEW_VERSION.url, params,
                new HttpCallBackIntercept<CheckNewVersionResponse>(mContext, CheckNewVersionResponse.class) {
                    @Override
                    public void onSuccess(CheckNewVersionResponse obj) {
                        if (null != obj) {
                            LogU.d(LOG_TAG, obj.toString());
                            // Only code 0 counts as success; any other code goes through onFail,
                            // so it is logged and the listener is still notified.
                            if (obj.getCode() == 0) {
                                // A successful reply with no data or no version means there is no
                                // update, so the caller is released at once.
                                if (obj.getData() == null || obj.getData().getVersion() == null) {
                                    // 没新版本什么都不做
                                    notifyFinish();
                                } else {
                                    showNewVersionTip(mContext, obj);
                                }
                            } else {
                                onFail("错误码：" + obj.getCode() + ",错误信息：" + obj.getMsg());
                            }
                        } else {
                            // A null parsed reply is handled like a network failure.
                            onFail("网络链接失败");
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        onFailLog(mContext, obj);
                        notifyFinish();
                    }
                });
    }

    private void showNewVersionTip(Context context, final CheckNewVersionResponse response) {
        if (response != null && response.getData() != null && response.getData().getVersion() != null) {
            // Because the dialog cannot be cancelled by back or an outside touch, the flow
            // continues only through one of its two buttons.
            AlertDialog dialog = new AlertDialog.Builder(context).setTitle("发现新版本:" + response.getData().getVersion().getVersion()).setMessage(
                    response.getData().getVersion().getVersiondescription()).setCancelable(false).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ToastUtil.showDebugToast(mContext, "开始下载：" + response.getData().getVersion().getDownload());
                    // forceupdate travels with the download so a failed download can decide
                    // between exiting and continuing.
                    downloadFile(mContext, response.getData().getVersion().getDownload(), response.getData().getVersion().getVersion(), response.getData().getVersion().getForceupdate());
                }
            }).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 如果是强制的，不能cancel掉
                    if (response.getData().getVersion().getForceupdate() == FORCE_DOWNLOAD) {
                        forceExit();
                    } else {
                        notifyFinish();
                    }
                }
            }).create();
            dialog.show();
        }
    }

    private void forceExit() {
        ToastUtil.showShortToast(mContext, "版本更新较大，需要升级才能使用");
        ApkKiller.killApp();
    }

    private void notifyFinish() {
        if (mListener != null) {
            mListener.callBack();
        }
    }

    private void showUpdateProgress(Context context) {
        if (mUpdateProgressDialog == null) {
            mUpdateProgressDialog = new ProgressDialog(context);
        }
        // Every setting is applied again on each call because the same dialog instance is reused
        // between downloads.
        mUpdateProgressDialog.setTitle("请稍等!");
        mUpdateProgressDialog.setCancelable(false);
        mUpdateProgressDialog.setMessage("正在下载更新包，下载后会自动提示安装...");
        mUpdateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mUpdateProgressDialog.setProgress(100);
        mUpdateProgressDialog.show();
    }

    public void updateProgress(int progress) {
        if (mUpdateProgressDialog != null) {
            // Values outside 0 to 100 leave the bar untouched, and exactly 100 also closes the
            // dialog.
            if (progress >= 0 && progress <= 100) {
                mUpdateProgressDialog.setProgress(progress);
            }
            if (progress == 100) {
                dimissProgress();
            }
        }
    }

    public void dimissProgress() {
        if (mUpdateProgressDialog != null) {
            mUpdateProgressDialog.dismiss();
        }
    }

    /**
     * 升级失败
     */
    private void updateAppFail(final int isForce) {
        if (isForce == FORCE_DOWNLOAD) {
            forceExit();
        } else {
            notifyFinish();
        }
    }

    /**
     * 确认下载后，执行下载方法
     */
    private void downloadFile(final Context context, String downloadUrl, final String version, final int isForce) {
        // An empty or null URL ends the flow through the listener, even for a forced update,
        // because no download can start.
        if (TextUtils.isEmpty(downloadUrl)) {
            ToastUtil.showShortToast(context, "下载链接解析出错");
            notifyFinish();
            return;
        }
        AsyncHttpClient async = new AsyncHttpClient();
        // Both the response and connection timeouts use DEFAULT_TIMEOUT, which is 60000 ms.
        async.setResponseTimeout(DEFAULT_TIMEOUT);
        async.setTimeout(DEFAULT_TIMEOUT);
        // The URL from the server is requested exactly as given, without the client encoding it
        // again.
        async.setURLEncodingEnabled(false);

        String updateFilePath = FileUtil.getRootStorePath(context) + File.separator + "update";
        File path = new File(updateFilePath);
        if (!path.exists()) {
            path.mkdirs();
        }
        // The file name is the package name, then the version, then .apk. For example, version 2.1
        // gives <package>2.1.apk in the update folder, so downloading the same version again
        // reuses the same name.
        File file = new File(path + File.separator + context.getPackageName() + version + ".apk");
        LogU.d(LOG_TAG, "abs file name is:" + file.getAbsolutePath());

        async.get(downloadUrl, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onStart() {
                super.onStart();
                showUpdateProgress(context);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // When the server reports no length, totalSize is not positive and the bar never
                // moves.
                if (totalSize > 0) {
                    // Progress is the rounded percentage of bytes written. For example, 333 of
                    // 1000 bytes gives 33.3, which rounds to 33.
                    int progress = Math.round(1.0f * bytesWritten / totalSize * 100);
                    if (progress < 0) {
                        progress = 0;
                    }
                    if (progress > 100) {
                        progress = 100;
                    }
                    // Only even percentages reach the dialog, so 33 is skipped and 34 is shown.
                    // Since 100 is even, a finished download still closes the dialog.
                    if (progress % 2 == 0) {
                        updateProgress(progress);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // The progress dialog is closed first, then the forced flag decides between
                // forceExit and notifying the listener.
                dimissProgress();
                updateAppFail(isForce);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                LogU.d(LOG_TAG, "onSuccess: " + file.getPath());
                // The finished file goes to the installer; the listener is not notified on this
                // path.
                if (file.getAbsolutePath() != null) {
                    AppUtil.installPkg(context, file);
                }
            }

        });
    }

    /**
     * Implemented by the caller to learn that the check has ended without a download left running.
     */
    public interface CheckNewVersionFinishCallBack {
        void callBack();
    }
}
