/*
 * Shows the login form, checks that the phone number and password fields are filled, and sends a
 * login request whose password is a hash of the phone number and password. On a successful reply
 * with a non-empty ticket, it saves the ticket, login version and user id both in settings and in
 * the in-memory CommonVar. It then registers the user with the IM manager and opens the main
 * activity. The login button is disabled while a request is in flight and re-enabled in both
 * callback paths. The other two links record an analytics event and open the password-change or
 * registration screen.
 */
package top.talvenia.tourist.controller.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralratix.testtalk.chat.IMManager;
import com.ralratix.testtalk.chat.bean.IMUserInfo;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.activity.ChangePwdActivity;
import top.talvenia.tourist.controller.activity.MainActivityNew;
import top.talvenia.tourist.controller.activity.RegisterActivity;
import top.talvenia.tourist.controller.fragment.base.BaseFragment;
import top.talvenia.tourist.crypt.helper.Md5Helper;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBack;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.LoginParams;
import top.talvenia.tourist.model.api.response.LoginResponse;
import top.talvenia.tourist.model.constants.MtaCustomKey;
import top.talvenia.tourist.utils.MtaUtils;
import top.talvenia.tourist.utils.SettingUtil;
import top.talvenia.tourist.utils.ToastUtil;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private Button mBtnLogin;
    private EditText mEtUserName;
    private EditText mEtPsd;
    private TextView mTvForgetPsw;
    private TextView mTvQuickRegister;
    /**
     * These are the last values read from the form on a login click; onClick passes them on to
     * startLogin.
     */
    private String name, pwd;

    public static Fragment newInstance() {
        Fragment mFragment = new LoginFragment();
        return mFragment;
    }

    /**
     * Inflates without attaching to the container, because the fragment manager adds the view
     * itself, then wires the views.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);

        initView(v);
        return v;
    }

    /**
     * 初始化view
     *
     * @param v
     */
    private void initView(View v) {
        // In this layout the login button has the id btnRegister; the quick-register link is a
        // separate view.
        mBtnLogin = (Button) v.findViewById(R.id.btnRegister);
        mBtnLogin.setOnClickListener(this);

        mEtUserName = (EditText) v.findViewById(R.id.et_user_phone);
        // Pre-fills the phone field with the user id saved by a previous successful login, so a
        // returning user only has to type the password.
        String userId = SettingUtil.getUserId(getActivity());
        if (!TextUtils.isEmpty(userId)) {
            mEtUserName.setText(userId);
        }

        mEtPsd = (EditText)v.findViewById(R.id.password);
        mEtPsd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus changes the button background; losing focus leaves it as it
                // was.
                if (hasFocus) {
                    mBtnLogin.setBackgroundResource(R.drawable.selector_btn_enable);
                }
            }
        });

        mTvForgetPsw = (TextView) v.findViewById(R.id.forgetPsw);
        mTvForgetPsw.setOnClickListener(this);
        mTvQuickRegister = (TextView) v.findViewById(R.id.quickRegister);
        mTvQuickRegister.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister:
                // getText().toString() does not yield null, so the empty-string checks are what
                // reject blank input. The phone is checked first, so when both fields are empty
                // only the phone message is shown.
                name = mEtUserName.getText().toString();
                pwd = mEtPsd.getText().toString();
                if (name == null || "".equals(name)) {
                    ToastUtil.showShortToast(getActivity(), "手机号不能为空");
                } else if (pwd == null || "".equals(pwd)) {
                    ToastUtil.showShortToast(getActivity(), "密码不能为空");
                } else {
                    startLogin(name, pwd);
                }
                break;
            case R.id.forgetPsw:
                MtaUtils.trackCustomEvent(getActivity(), MtaCustomKey.login_forget_pwd.toString());
                startActivity(new Intent(getActivity(), ChangePwdActivity.class));
                break;
            case R.id.quickRegister:
                MtaUtils.trackCustomEvent(getActivity(), MtaCustomKey.login_quick_register.toString());
                startActivity(new Intent(getActivity(), RegisterActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 触发登录
     *
     * @param userName
     * @param pwd
     */
    private void startLogin(final String userName, String pwd) {
        // 防止重复点击
        disableView(mBtnLogin);

        // Device and type are sent as 0, and the ticket as an empty string, since a ticket is only
        // obtained from the reply to this request.
        LoginParams loginParams = new LoginParams();
        loginParams.setDevice(0);
        loginParams.setPhone(userName);
        loginParams.setPswd(pwd);
        loginParams.setTicket("");
        // Replaces the plain password set just above, so the field sent is the MD5 of the phone
        // number followed directly by the password. For phone 13800000000 and password abc, the
        // hashed input is 13800000000abc.
        loginParams.setPswd(Md5Helper.getMd5(userName + pwd));
        loginParams.setType(0);

        // The request runs asynchronously, and results arrive in the anonymous callback below,
        // which receives the reply as a LoginResponse.
        HttpRequest.getInstance().executorAsyncRequest(getActivity(), Api.LOG_IN.url, loginParams, new HttpCallBack<LoginResponse>(LoginResponse.class) {
            @Override
            public void onSuccess(LoginResponse obj) {
                // The button is re-enabled first, so every outcome leaves it usable again,
                // including the branches below that call onFail.
                enableView(mBtnLogin);
                if (obj != null) {
                    // A code of 0 alone is not enough. Data and user must also be present, because
                    // the success branch reads the user's login version, name, phone and picture.
                    if (obj.getCode() == 0 && obj.getData() != null && obj.getData().getUser() != null) {
                        // An empty ticket is treated as a failure, so nothing is stored and the
                        // main screen does not open.
                        if (obj.getData().getTicket() == null || "".equals(obj.getData().getTicket())) {
                            onFail("返回证书为空，无法登录");
                        } else {
                            /**
                             * 首先将登陆账号和服务器返回的证书分别存储
                             */
                            SettingUtil.setTicket(getActivity(),obj.getData().getTicket());
                            // Each value is written twice, to persistent settings and to the
                            // CommonVar singleton, so the stored copy and the in-memory copy
                            // match.
                            SettingUtil.setLoginVersion(getActivity(),obj.getData().getUser().getLogin_version());
                            CommonVar.getInstance().setTicket(obj.getData().getTicket());

                            // The stored user id is the phone number typed into the form, which
                            // initView uses to pre-fill the field next time.
                            SettingUtil.setUserId(getActivity(), userName);
                            CommonVar.getInstance().setUserId(userName);
                            CommonVar.getInstance().setLoginVersion(obj.getData().getUser().getLogin_version());
                            ToastUtil.showShortToast(getActivity(), "登陆成功");

                            MtaUtils.trackCustomEvent(getActivity(), MtaCustomKey.login_manual_success.toString());

                            /**
                             * 接着将IM帐号写入到内存中
                             */
                            IMManager.getInstace().setMyUserInfo(getActivity(), new IMUserInfo(obj.getData().getUser().getUser_head_pic(),obj.getData().getUser().getName(),obj.getData().getUser().getPhone(),0));
                            // The main activity is started only after the ticket and IM user are
                            // set; this fragment does not finish its activity here.
                            startActivity(new Intent(getActivity(), MainActivityNew.class));
                        }
                    } else {
                        onFail(obj.getMsg());
                    }
                } else {
                    onFail("onSuccess, 但是返回为空");
                }
            }
            // Handles failures reported by the request layer as well as the rejected replies that
            // onSuccess forwards here. It records the failure event, re-enables the button and
            // hands the error object to onFailLog.
            @Override
            public void onFail(Object errorObj) {
                MtaUtils.trackCustomEvent(getActivity(), MtaCustomKey.login_manual_fail.toString());
                enableView(mBtnLogin);
                onFailLog(getActivity(), errorObj);
            }
        });
    }

}
