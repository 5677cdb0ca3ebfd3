/*
 * Runs the sign-up screen: it requests an SMS code for a phone number, then registers the user
 * and, on success, stores the returned session ticket and opens the main screen. onCreateView runs
 * initData before initView, so the countdown timer exists before any click can start it. Both
 * buttons route through onClick. The code button posts to mSmsCodeApi and starts TimeCount only on
 * server code 0. The register button checks the fields in a fixed order, then start() hands the
 * cached fields to startRegister. initData, updateUI, start, startMainActivity and mSmsCodeApi are
 * protected, so a subclass can replace single steps while keeping this flow.
 */
package top.talvenia.tourist.controller.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralratix.testtalk.chat.IMManager;
import com.ralratix.testtalk.chat.bean.IMUserInfo;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.activity.MainActivityNew;
import top.talvenia.tourist.controller.activity.WebViewActivity;
import top.talvenia.tourist.controller.fragment.base.BaseFragment;
import top.talvenia.tourist.crypt.helper.Md5Helper;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBack;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.GenRegisterSmsCodeParams;
import top.talvenia.tourist.model.api.params.RegisterParams;
import top.talvenia.tourist.model.api.response.GenRegisterSmsCodeResponse;
import top.talvenia.tourist.model.api.response.RegisterResponse;
import top.talvenia.tourist.model.constants.MtaCustomKey;
import top.talvenia.tourist.utils.LogU;
import top.talvenia.tourist.utils.MtaUtils;
import top.talvenia.tourist.utils.SettingUtil;
import top.talvenia.tourist.utils.ToastUtil;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    protected static final String LOG_TAG = RegisterFragment.class.getSimpleName();
    protected static final String RULE_URL = "http://tourist-guide.example/license/license.html";

    protected Button mBtnRegister;
    protected Button mBtnGenSmsCode;
    protected EditText mEtPhone;
    protected EditText mEtPsd;
    protected EditText mEtNickname;
    protected EditText mEtSmsCode;

    protected CheckBox mCbAgreeRule;
    protected TextView mTvRule;

    /**
     * These are cached from the inputs on each click; start() reads them, and the registration
     * success callback reads mPhone again to store the user id.
     */
    protected String mName;
    protected String mPhone;
    protected String mPwd;
    protected String mSmsCode;
    /**
     * Created in initData and started only after a successful SMS code response.
     */
    protected TimeCount mTimeCount;

    /**
     * Endpoint for the SMS code request; it is protected and not final, so a subclass can point
     * the same click handling at another API.
     */
    protected String mSmsCodeApi = Api.REGIST_SMS_CODE_REGISTER.url;

    public static Fragment newInstance() {
        RegisterFragment registerFragment = new RegisterFragment();
        return registerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, container, false);
        initData();
        initView(v);
        return v;
    }

    protected void initData() {
        // 60,000 ms in total with 1,000 ms ticks, so the button counts down for about a minute.
        mTimeCount = new TimeCount(60 * 1000, 1000);
    }

    protected void initView(View v) {
        mBtnRegister = (Button)v.findViewById(R.id.btnRegister);
        mBtnRegister.setOnClickListener(this);

        mEtPhone = (EditText)v.findViewById(R.id.et_user_phone);
        mEtSmsCode = (EditText)v.findViewById(R.id.verificationCode);
        mEtNickname = (EditText)v.findViewById(R.id.et_user_nickname);
        mEtPsd = (EditText)v.findViewById(R.id.password);
        // Gaining focus only swaps the register button's background drawable; nothing restores it
        // on focus loss, and clickability is untouched.
        mEtPsd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mBtnRegister.setBackgroundResource(R.drawable.selector_btn_enable);
                }
            }
        });

        mCbAgreeRule = (CheckBox)v.findViewById(R.id.cb_agree_rule);
        mTvRule = (TextView)v.findViewById(R.id.tv_rule);
        mTvRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.activityStart(getActivity(), RULE_URL);
            }
        });


        mBtnGenSmsCode = (Button)v.findViewById(R.id.btn_gen_sms_code);
        mBtnGenSmsCode.setOnClickListener(this);

        // updateUI does nothing here; it is called after every view is bound, so an override can
        // use any of them.
        updateUI();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister:
                // The agreement box is checked before any input is read, so with it unchecked no
                // field is validated.
                if (!mCbAgreeRule.isChecked()) {
                    ToastUtil.showShortToast(getActivity(), "请先阅读并同意服务协议");
                    return;
                }
                mPhone = mEtPhone.getText().toString();
                mPwd = mEtPsd.getText().toString();
                mSmsCode = mEtSmsCode.getText().toString();

                // checkEmailValid reads the nickname into mName and toasts if it is empty; phone,
                // SMS code and password are then checked in that order, and only the first empty
                // one is reported.
                if (checkEmailValid()) {
                    if (mPhone == null || "".equals(mPhone)) {
                        ToastUtil.showShortToast(getActivity(), "手机号不能为空");
                    } else if (mSmsCode == null || "".equals(mSmsCode)) {
                        ToastUtil.showShortToast(getActivity(), "短信验证码不能为空");
                    } else if (mPwd == null || "".equals(mPwd)) {
                        ToastUtil.showShortToast(getActivity(), "密码不能为空");
                    } else {
                        start();
                    }
                }

                break;
            case R.id.btn_gen_sms_code:
                mPhone = mEtPhone.getText().toString();
                if (mPhone == null || "".equals(mPhone)) {
                    ToastUtil.showShortToast(getActivity(), "请先输入手机号");
                } else {
                    GenRegisterSmsCodeParams params = new GenRegisterSmsCodeParams();
                    params.setPhone(mPhone);
                    // The button stays disabled while the request is pending and is re-enabled in
                    // both onSuccess and onFail.
                    disableView(mBtnGenSmsCode);
                    HttpRequest.getInstance().executorAsyncRequest(getActivity(), mSmsCodeApi, params, new HttpCallBack<GenRegisterSmsCodeResponse>(GenRegisterSmsCodeResponse.class) {
                        @Override
                        public void onSuccess(GenRegisterSmsCodeResponse obj) {
                            enableView(mBtnGenSmsCode);
                            if (obj != null) {
                                LogU.d(LOG_TAG, obj.toString());
                                // Only code 0 starts the countdown, which keeps the button
                                // unclickable until TimeCount finishes.
                                if (obj.getCode() == 0) {
                                    MtaUtils.trackCustomEvent(getActivity(), MtaCustomKey.get_sms_code_success.toString());
                                    mTimeCount.start();
                                    ToastUtil.showShortToast(getActivity(), "验证码发送成功");
                                } else {
                                    // A non-zero code or a null body is routed to onFail, so it
                                    // re-enables the button and logs the fail event the same way a
                                    // transport failure does.
                                    onFail("获取验证码失败，" + obj.getMsg());
                                }
                            } else {
                                onFail("获取验证码失败");
                            }
                        }

                        @Override
                        public void onFail(Object obj) {
                            enableView(mBtnGenSmsCode);
                            MtaUtils.trackCustomEvent(getActivity(), MtaCustomKey.get_sms_code_fail.toString());
                            onFailLog(getActivity(), obj);
                        }
                    });
                }
                break;
        }
    }

    /**
     * name carries the phone number and pwd the raw password typed by the user; nickname becomes
     * the account's display name.
     */
    protected void startRegister(final String name, String pwd, String smsCode, final String nickname) {
        disableView(mBtnRegister);
        RegisterParams registerParams = new RegisterParams();
        registerParams.setPswd(pwd);
        // the password is sent as md5(phone + password)
        registerParams.setPswd(Md5Helper.getMd5(name + pwd));
        registerParams.setPhone(name);
        registerParams.setSmscode(smsCode);
        registerParams.setName(nickname);
        registerParams.setDevice(0);
        HttpRequest.getInstance().executorAsyncRequest(getActivity(), Api.USER_REGIST.url, registerParams, new HttpCallBack<RegisterResponse>(RegisterResponse.class) {
            @Override
            public void onSuccess(RegisterResponse obj) {
                enableView(mBtnRegister);
                if (obj != null) {
                    // Success needs code 0 plus non-null data and user; anything else sends the
                    // server message to onFail.
                    if (obj.getCode() == 0 && obj.getData() != null && obj.getData().getUser() != null) {
                        // A missing or empty ticket goes to onFail, so no session state is
                        // written.
                        if (obj.getData().getTicket() == null || "".equals(obj.getData().getTicket())) {
                            onFail("服务器返回票据出错");
                        } else {
                            // The ticket and login version go both to SettingUtil and to the
                            // CommonVar singleton; the user id comes from the mPhone field, which
                            // equals name when called through start().
                            SettingUtil.setTicket(getActivity(), obj.getData().getTicket());
                            SettingUtil.setLoginVersion(getActivity(), obj.getData().getUser().getLogin_version());
                            CommonVar.getInstance().setTicket(obj.getData().getTicket());
                            SettingUtil.setUserId(getActivity(), mPhone);
                            CommonVar.getInstance().setUserId(mPhone);
                            CommonVar.getInstance().setLoginVersion(obj.getData().getUser().getLogin_version());
                            ToastUtil.showShortToast(getActivity(), "注册成功");
                            MtaUtils.trackCustomEvent(getActivity(), MtaCustomKey.register_success.toString());
                            // The chat profile is built from the server's user record (head
                            // picture, name, phone) with 0 as the last argument.
                            IMManager.getInstace().setMyUserInfo(getActivity(), new IMUserInfo(obj.getData().getUser().getUser_head_pic(), obj.getData().getUser().getName(), obj.getData().getUser().getPhone(), 0));
                            // The main screen opens only after all session state above has been
                            // stored.
                            startMainActivity();
                        }
                    } else {
                        onFail(obj.getMsg());
                    }
                } else {
                    onFail("登陆失败，返回null");
                }
            }

            @Override
            public void onFail(Object obj) {
                // This path is also reached from onSuccess on server-side errors, so register_fail
                // counts both kinds.
                MtaUtils.trackCustomEvent(getActivity(), MtaCustomKey.register_fail.toString());
                enableView(mBtnRegister);
                onFailLog(getActivity(), obj);
            }
        });

    }

    protected void startMainActivity() {
        startActivity(new Intent(getActivity(), MainActivityNew.class));
    }

    /**
     * Returns false and shows a toast only when the nickname is empty; a nickname of only spaces
     * passes.
     */
    protected boolean checkEmailValid() {
        boolean flag = true;

        mName = mEtNickname.getText().toString();
        if (mName == null || "".equals(mName)) {
            ToastUtil.showShortToast(getActivity(), "昵称不能为空");
            flag = false;
        }
        return flag;
    }

    protected void updateUI() {

    }

    /**
     * The phone number is passed as the name argument, which startRegister uses as the account id
     * and hash salt.
     */
    protected void start() {
        startRegister(mPhone, mPwd, mSmsCode, mName);
    }

    /**
     * Inner class so its callbacks can reach mBtnGenSmsCode directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // When the countdown ends, the button is clickable again and its text is reset.
            mBtnGenSmsCode.setText("重新验证");
            mBtnGenSmsCode.setClickable(true);
            mBtnGenSmsCode.setBackgroundResource(R.drawable.shape_btn_enable);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            mBtnGenSmsCode.setClickable(false);
            // Integer division gives whole seconds: for example, 59,400 ms left shows as 59.
            mBtnGenSmsCode.setText(Long.toString(millisUntilFinished / 1000) + "秒后重试");
            mBtnGenSmsCode.setBackgroundResource(R.drawable.shape_btn_disable);
        }
    }
}
