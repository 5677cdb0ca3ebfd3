// Stand-in for the XG push SDK's XGPushManager. registerPush answers on the main looper through its
// callback: onSuccess with the token, the 40 lowercase hex digits of SHA-1(UTF-8 account), and
// flag 0; an empty or null account gets onFail("", -1, message). unregisterPush answers
// onSuccess(null, 0). Pushes themselves are played by broadcasts (see XGPushBaseReceiver).
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class XGPushManager {

    public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null || account.length() == 0) {
                    callback.onFail("", -1, "account is empty");
                } else {
                    callback.onSuccess(tokenOf(account), 0);
                }
            }
        });
    }

    public static void unregisterPush(Context context, final XGIOperateCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(null, 0);
            }
        });
    }

    private static String tokenOf(String account) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(account.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
