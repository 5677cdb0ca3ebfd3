/*
 * Handles a forced-offline broadcast. It drops this device's push account, clears the ticket both
 * in settings and in CommonVar, and resets the login version to -1. It then opens
 * ForceOfflineActivity to tell the user.
 */
package top.talvenia.tourist.controller.receiver.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import top.talvenia.tourist.controller.receiver.xg.XgRegister;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.utils.SettingUtil;

/**
 * 登录被驱逐通知接收者
 */
public class ForceOfflineReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start an
        // activity from it.
        Intent i = new Intent(context, ForceOfflineActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 解注册信鸽账号
        XgRegister.forceOfflineXG(context, SettingUtil.getUserId(context));

        /*
         * 驱逐,重新登陆需要信息:
         * 1.ticket为空 2.登陆版本为无-1  3.commonvar中的ticket为空
         */
        SettingUtil.setTicket(context, "");
        SettingUtil.setLoginVersion(context, -1);
        CommonVar.getInstance().setTicket("");

        context.startActivity(i);
    }
}
