/*
 * Shows the settings menu: each row opens another screen or a web page, and the exit button logs
 * the user out. onCreateView runs initData first, so mContext is set before any click handler uses
 * it. Logout goes offline from push with the stored user id, clears the stored session, starts the
 * login screen in a new task and then kills the app.
 */
package top.talvenia.tourist.controller.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.ApkKiller;
import top.talvenia.tourist.controller.activity.AboutActivity;
import top.talvenia.tourist.controller.activity.FeedbackActivity;
import top.talvenia.tourist.controller.activity.InviteFriendActivity;
import top.talvenia.tourist.controller.activity.LoginOrRegisterActivity;
import top.talvenia.tourist.controller.activity.SettingsActivity;
import top.talvenia.tourist.controller.activity.WebViewActivity;
import top.talvenia.tourist.controller.receiver.xg.XgRegister;
import top.talvenia.tourist.utils.SettingUtil;

public class SettingsExtraFragment extends Fragment implements View.OnClickListener {
    private Context mContext;

    private LinearLayout mLlSettings;
    private LinearLayout mLlFeedback;
    private LinearLayout mLlContactUs;
    private LinearLayout mLlAbout;
    private LinearLayout mLlInviteFriend;
    private Button mBtnExitLogin;

    public static SettingsExtraFragment newInstance() {
        return new SettingsExtraFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_extra, container, false);

        initData();
        initView(v);
        return v;
    }

    private void initData() {
        // This captures the activity at view creation; onClick starts its intents with this
        // context.
        mContext = getActivity();
    }

    private void initView(View v) {
        mLlSettings = (LinearLayout) v.findViewById(R.id.ll_settings_personal_info);
        mLlSettings.setOnClickListener(this);
        mLlFeedback = (LinearLayout) v.findViewById(R.id.ll_settings_feedback);
        mLlFeedback.setOnClickListener(this);
        mLlContactUs = (LinearLayout) v.findViewById(R.id.ll_settings_contact_us);
        mLlContactUs.setOnClickListener(this);
        mLlAbout = (LinearLayout) v.findViewById(R.id.ll_settings_about_us);
        mLlAbout.setOnClickListener(this);
        mLlInviteFriend = (LinearLayout) v.findViewById(R.id.ll_settings_invite_friend);
        mLlInviteFriend.setOnClickListener(this);
        mBtnExitLogin = (Button) v.findViewById(R.id.btn_exit_login);
        mBtnExitLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_settings_personal_info:
                startActivity(new Intent(mContext, SettingsActivity.class));

                break;
            case R.id.ll_settings_feedback:
                startActivity(new Intent(mContext, FeedbackActivity.class));

                break;
            case R.id.ll_settings_contact_us:
                // Opens the contact page in the in-app web view, with a title passed as the third
                // argument.
                WebViewActivity.activityStart(mContext, "http://guide-contact.example/contact.html", "联系我们");

                break;
            case R.id.ll_settings_about_us:
                startActivity(new Intent(mContext, AboutActivity.class));

                break;
            case R.id.ll_settings_invite_friend:
                startActivity(new Intent(mContext, InviteFriendActivity.class));

                break;
            case R.id.btn_exit_login:
                exitLogin();

                break;
        }
    }

    private void exitLogin() {
        // This must run before the user id is cleared below, because it reads that stored id.
        XgRegister.forceOfflineXG(getActivity(), SettingUtil.getUserId(getActivity()));
        SettingUtil.setUserId(getActivity(), "");
        SettingUtil.setTicket(getActivity(), "");
        // Login version -1 is stored along with the empty id and ticket.
        SettingUtil.setLoginVersion(getActivity(), -1);
        Intent intent = new Intent(getActivity(), LoginOrRegisterActivity.class);
        // FLAG_ACTIVITY_NEW_TASK starts the login screen in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The app is killed only after the login activity has been started.
        ApkKiller.killApp();
    }
}
