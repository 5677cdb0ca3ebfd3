/*
 * Shows a dialog telling the user that the account was logged in on another device, then either
 * ends the app or opens the login screen first. ForceOfflineReceiver starts this activity only
 * after it has cleared the saved ticket and reset the login version. Both buttons therefore act on
 * a state that is already logged out.
 */
package top.talvenia.tourist.controller.receiver.offline;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import top.talvenia.tourist.controller.ApkKiller;
import top.talvenia.tourist.controller.activity.LoginActivity;
import top.talvenia.tourist.controller.receiver.xg.XgRegister;
import top.talvenia.tourist.utils.SettingUtil;

/**
 * 登录被驱逐弹出框的Activity
 */
public class ForceOfflineActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so the back key or a touch outside cannot dismiss it, and
        // the user must press one of the two buttons.
        builder.setTitle("请注意")
                .setMessage("账号另外一台机器登陆，需要重新登陆？")
                .setCancelable(false)
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ApkKiller.killApp();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 先退出信鸽
                        XgRegister.forceOfflineXG(ForceOfflineActivity.this,
                                SettingUtil.getUserId(ForceOfflineActivity.this) );
                        dialog.cancel();

                        // 跳转到登陆界面
                        Intent intent = new Intent(ForceOfflineActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // Both buttons end with ApkKiller.killApp; only this one drops the push
                        // account and starts LoginActivity before doing so.
                        ApkKiller.killApp();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
