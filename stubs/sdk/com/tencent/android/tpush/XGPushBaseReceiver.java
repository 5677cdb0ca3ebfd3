// Stand-in for the XG push SDK's XGPushBaseReceiver: turns the broadcasts the push service would
// send into the callbacks a subclass overrides. A run or test sends them to play the push service:
//
//   action "com.tencent.android.tpush.action.PUSH_MESSAGE", String extras "title", "content",
//   "custom_content"  ->  onTextMessage(context, message with those three values)
//
//   action "com.tencent.android.tpush.action.FEEDBACK", String extra "type", int extra "errorCode"
//   (default 0), String extra "tag":
//     type "register"   -> onRegisterResult(context, errorCode, result)
//     type "unregister" -> onUnregisterResult(context, errorCode)
//     type "settag"     -> onSetTagResult(context, errorCode, tag)
//     type "deletetag"  -> onDeleteTagResult(context, errorCode, tag)
//     type "clicked"    -> onNotifactionClickedResult(context, result)
//     type "showed"     -> onNotifactionShowedResult(context, result)
//
// Other actions and types are ignored.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    private static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    private static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PUSH_MESSAGE.equals(action)) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
                    intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
        } else if (ACTION_FEEDBACK.equals(action)) {
            String type = intent.getStringExtra("type");
            int errorCode = intent.getIntExtra("errorCode", 0);
            String tag = intent.getStringExtra("tag");
            if ("register".equals(type)) {
                onRegisterResult(context, errorCode, new XGPushRegisterResult());
            } else if ("unregister".equals(type)) {
                onUnregisterResult(context, errorCode);
            } else if ("settag".equals(type)) {
                onSetTagResult(context, errorCode, tag);
            } else if ("deletetag".equals(type)) {
                onDeleteTagResult(context, errorCode, tag);
            } else if ("clicked".equals(type)) {
                onNotifactionClickedResult(context, new XGPushClickedResult());
            } else if ("showed".equals(type)) {
                onNotifactionShowedResult(context, new XGPushShowedResult());
            }
        }
    }

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onSetTagResult(Context context, int errorCode, String tag);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tag);
}
