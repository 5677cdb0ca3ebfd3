/*
 * Reuses the registration form it inherits to change a password: it points SMS-code requests at
 * the change-password endpoint, hides the registration-only widgets, and replaces the submit
 * action with a change-password request. The parent's flow calls the overridden hooks (initData,
 * updateUI, start), and start passes on the parent's mPhone, mSmsCode and mPwd fields. The submit
 * button is disabled while a request is in flight, and each callback enables it again.
 */
package top.talvenia.tourist.controller.fragment;

import android.app.Fragment;
import android.view.View;

import top.talvenia.tourist.crypt.helper.Md5Helper;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBack;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.ChangePwdParams;
import top.talvenia.tourist.model.api.response.ChangePwdResponse;
import top.talvenia.tourist.utils.ToastUtil;

/**
 * 修改密码
 */
public class ChangePwdFragment extends RegisterFragment {

    /**
     * 创建实例
     */
    public static Fragment newInstance() {
        Fragment f = new ChangePwdFragment();
        return f;
    }

    /**
     * This form has no email step, so the email check always passes.
     */
    @Override
    protected boolean checkEmailValid() {
        return true;
    }

    @Override
    protected void initData() {
        super.initData();
        // Set after super.initData() so that it replaces whatever SMS-code URL the parent
        // assigned.
        mSmsCodeApi = Api.REGIST_SMS_CODE_CHANGE_PSD.url;
    }

    @Override
    protected void updateUI() {
        super.updateUI();

        // The agreement box is checked before it is hidden, so its state reads as accepted even
        // though the user can no longer see or toggle it.
        mCbAgreeRule.setChecked(true);
        mCbAgreeRule.setVisibility(View.GONE);
        mTvRule.setVisibility(View.GONE);
        mEtNickname.setVisibility(View.GONE);
        mBtnRegister.setText("修改密码");
    }

    @Override
    protected void start() {
        startChangePwd(mPhone, mSmsCode, mPwd);
    }

    private void startChangePwd(String phone, String smsCode, String pwd) {
        // Disabling the button blocks repeated submissions until one of the callbacks below
        // enables it again.
        disableView(mBtnRegister);
        ChangePwdParams params = new ChangePwdParams();
        params.setPhone(phone);
        params.setPswd(pwd);
        // The password sent is the MD5 of the phone number and plain password joined as one
        // string, with the phone first.
        params.setPswd(Md5Helper.getMd5(phone + pwd));
        params.setSmscode(smsCode);

        HttpRequest.getInstance().executorAsyncRequest(
                getActivity(), Api.CHANGE_PWD.url, params,
                new HttpCallBack<ChangePwdResponse>(ChangePwdResponse.class) {
                    @Override
                    public void onSuccess(ChangePwdResponse obj) {
                        // The button is enabled again before the activity check, so it recovers
                        // even if the fragment has detached; in that case no toast is shown and
                        // nothing is finished.
                        enableView(mBtnRegister);
                        if (getActivity() == null) {
                            return;
                        }
                        if (obj != null) {
                            // A code of 0 means success and closes the hosting activity; any other
                            // code keeps the form open and shows the server's message.
                            if (obj.getCode() == 0) {
                                ToastUtil.showShortToast(getActivity(), "密码修改成功");
                                getActivity().finish();
                            } else {
                                ToastUtil.showShortToast(getActivity(), "修改失败，" + obj.getMsg());
                            }
                        } else {
                            // A null response body goes through onFail with a fallback message, so
                            // it appears as a long toast.
                            onFail("修改失败，可能是网络问题");
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        enableView(mBtnRegister);
                        if (obj != null) {
                            ToastUtil
                                    .showLongToast(getActivity(), obj.toString());
                        } else {
                            ToastUtil.showLongToast(getActivity(), "修改失败，可能是网络问题");
                        }
                    }
                });
    }
}
