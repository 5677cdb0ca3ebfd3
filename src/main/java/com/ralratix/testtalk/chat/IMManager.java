/*
 * Logs the local user in and out of the IM cloud service, keeping session state in CommonVar and
 * the user's own info in DataHelper settings. registerIM loads the user info, sets
 * AppConstant.NAME and DataHelper.USER_ID to its IM ID, and then logs in with that ID; a success
 * marks CommonVar as registered. A failure retries at once up to a small count, and a five-second
 * timer keeps retrying while the user is not registered. registerIM shows a failure toast and
 * stops when no user info has been stored through setMyUserInfo.
 */
package com.ralratix.testtalk.chat;

import android.content.Context;
import android.os.Handler;

import com.ralratix.testtalk.AppConstant;
import com.ralratix.testtalk.ToastUtil;
import com.ralratix.testtalk.chat.bean.IMUserInfo;
import com.ralratix.testtalk.chat.helper.DataHelper;
import top.talvenia.tourist.utils.LogU;
import com.tencent.android.talk.IMCloudCallback;
import com.tencent.android.talk.IMCloudManager;

import java.io.Serializable;

public class IMManager {

    private static IMManager INSTANCE;
    private static final String LOG_TAG = IMManager.class.getSimpleName();
    /**
     * Counts consecutive login failures across all registerIM calls, and is reset to 0 on success.
     */
    private int mCount;

    public static synchronized IMManager getInstace() {
        if (INSTANCE == null) {
            synchronized (IMManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new IMManager();
                }
            }
        }
        return INSTANCE;
    }

    public void registerIM(final Context context) {

        // Falls back to the persisted info when memory holds none, for example after the process
        // has restarted.
        if (CommonVar.getInstance().getCurrentMyUserInfo() == null) {
            CommonVar.getInstance().setCurrentMyUserInfo(getMyUserInfo(context));
        }

        if (CommonVar.getInstance().getCurrentMyUserInfo() == null) {
            ToastUtil.showShortToast(context, "聊天组件注册失败，请退出重试");
            return;
        }

        if (!CommonVar.getInstance().isHasRegistered()) {
            // The IM ID becomes the global account name that the conversation list reads, and
            // DataHelper's user key.
            AppConstant.NAME = CommonVar.getInstance().getCurrentMyUserInfo().getImId();
            DataHelper.USER_ID = AppConstant.NAME;

            IMCloudManager.login(context, AppConstant.NAME, AppConstant.NAME, new IMCloudCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    mCount = 0;
                    CommonVar.getInstance().setCurrentMyImId(AppConstant.NAME);
                    CommonVar.getInstance().setHasRegistered(true);
                    ToastUtil.showDebugToast(context, "注册成功：" + AppConstant.NAME);
                }

                @Override
                public void onFail(Object data, int errCode, String errMsg) {
                    mCount++;
                    // Retries at once while mCount is 1 to 3, so a fourth failure in a row stops
                    // the immediate retries; timers scheduled by earlier calls still fire.
                    if (mCount <= 3 && !CommonVar.getInstance().isHasRegistered()) {
                        registerIM(context);
                    }
                    ToastUtil.showDebugToast(context, "注册失败：" + mCount + "次，" + AppConstant.NAME + ", " + errMsg);
                }
            });
        }

        // Checked right after the asynchronous login has started, so it is normally still false,
        // and a retry is scheduled on the main thread after 5 s; that retry checks again and does
        // nothing once login has succeeded.
        if (!CommonVar.getInstance().isHasRegistered()) {
            new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!CommonVar.getInstance().isHasRegistered()) {
                        registerIM(context);
                    }
                }
            }, 5 * 1000);
        }
    }

    public void unLogin(final Context context) {
        if (CommonVar.getInstance().getCurrentMyUserInfo() == null) {
            CommonVar.getInstance().setCurrentMyUserInfo(getMyUserInfo(context));
        }
        // Uses the IM ID from the user info, which is loaded from settings above when memory holds
        // none.
        final String imId = CommonVar.getInstance().getCurrentMyUserInfo().getImId();

        IMCloudManager.unLogin(context, imId, new IMCloudCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                ToastUtil.showDebugToast(context, "成功：unlogin yun talk success:" + imId);
                LogU.d(LOG_TAG, "unlogin yun talk success:" + imId);

            }

            @Override
            public void onFail(Object data, int errCode, String errMsg) {
                ToastUtil.showDebugToast(context, "失败：unlogin yun talk fail:" + imId);
                LogU.d(LOG_TAG, "unlogin yun talk fail:" + imId);
            }
        });
    }

    public static final String KEY_MY_IM_USER_INFO = "my_im_user_info";

    /**
     * Updates memory and persists the value under KEY_MY_IM_USER_INFO, so getMyUserInfo can
     * restore it later; content is cast to IMUserInfo.
     */
    public void setMyUserInfo(Context context, Serializable content) {
        CommonVar.getInstance().setCurrentMyUserInfo((IMUserInfo) content);
        DataHelper.putSettings(context, KEY_MY_IM_USER_INFO, content);
    }

    public IMUserInfo getMyUserInfo(Context context) {
        return (IMUserInfo) DataHelper.getSettings(context, KEY_MY_IM_USER_INFO);
    }
}
