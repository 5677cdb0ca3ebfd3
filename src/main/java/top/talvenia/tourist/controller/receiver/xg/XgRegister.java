/*
 * Wraps XGPushManager calls. registerXG binds the device to an account and only logs or toasts the
 * result, and unRegisterXG unregisters with empty callbacks. forceOfflineXG registers the account
 * "*" and then unregisters.
 */
package top.talvenia.tourist.controller.receiver.xg;

import android.content.Context;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import top.talvenia.tourist.utils.LogU;
import top.talvenia.tourist.utils.ToastUtil;

public class XgRegister {

    private static final String LOG_TAG = XgRegister.class.getSimpleName();

    private static final String XG_UNREGISTER_FLAG = "*";

    public static void registerXG(final Context context, String userId){

        XGPushManager.registerPush(context, userId, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
               // A successful result is expected to be the device token string; a value of another
               // type makes the cast throw, and that is logged.
               if(o != null){
                    try{
                        String xgToken = (String) o;
                        // Blank tokens are skipped, so only a non-empty token reaches the debug
                        // toast.
                        if (xgToken != null && !xgToken.trim().equals("")) {
                            ToastUtil.showDebugToast(context, xgToken);
                        }
                    }catch(Exception e){
                        LogU.e(LOG_TAG, "解析信鸽数据失败, O的值为：" + o.toString());
                    }
               }
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
               // data may be null; String.valueOf renders it as "null".
               LogU.e(LOG_TAG, String.format("信鸽注册失败!原因是:%s, %d, %s", String.valueOf(data), errCode, msg));
            }
        });
    }

    /**
     * forceOfflineXG calls this right after registerXG without waiting for its callback, so the
     * two SDK requests go out back to back and nothing here controls which one finishes first.
     */
    public static void unRegisterXG(Context context, String userId){
       XGPushManager.unregisterPush(context, new XGIOperateCallback() {
           @Override
           public void onSuccess(Object o, int i) {

           }

           @Override
           public void onFail(Object o, int i, String s) {

           }
       });
    }

    /**
     * 先以"*"账号注册，再解注册，使当前设备不再收到该用户的推送
     * @param context 上下文对象
     * @param userId 要解注册的ID号
     */
    public static void forceOfflineXG(Context context, String userId){

        // 先注册
        registerXG(context, "*");

        // 然后解注册
        unRegisterXG(context, userId);
    }
}
