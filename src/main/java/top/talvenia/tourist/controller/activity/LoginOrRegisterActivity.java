/*
 * Shows two buttons that open the login screen or the registration screen. While it is alive it is
 * registered with ApkKiller, so a full app exit also finishes it.
 */
package top.talvenia.tourist.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.ApkKiller;

/**
 * 登录或注册的选择页面
 */
public class LoginOrRegisterActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_or_register);

        // Paired with removeActivity in onDestroy; without this call killApp would leave this
        // screen open.
        ApkKiller.addActivity(this);

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both targets are started on top of this screen, which stays in the back stack underneath
        // them.
        switch (v.getId()) {
            case R.id.btn_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.btn_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApkKiller.removeActivity(this);
    }
}
