/*
 * Screens each successful HTTP response for session errors before the parent HttpCallBack's
 * onSuccessIntercept sees it. checkLoginValid maps the response code to a result, and
 * onSuccessIntercept either passes the response up or tears down the session. Both teardown paths
 * first log out of push and IM, then either broadcast a force-offline action or open the login
 * screen.
 */
package top.talvenia.tourist.model.api.newhttp;

import android.content.Context;
import android.content.Intent;

import com.ralratix.testtalk.chat.IMManager;

import top.talvenia.tourist.controller.activity.LoginActivity;
import top.talvenia.tourist.controller.receiver.xg.XgRegister;
import top.talvenia.tourist.model.api.response.BaseResponse;
import top.talvenia.tourist.utils.SettingUtil;

public abstract class HttpCallBackIntercept<T extends BaseResponse> extends HttpCallBack<T> {

	private Context mContext;
	
	public HttpCallBackIntercept(Context context, Class<T> clazz) {
		super(clazz);
		mContext = context;
	}
	
	enum INTERCEPT_RESULT{
		PASS,
		TICKET_INVALID,
		LOGIN_VERSION_ERROR
	}
	
	/**
	 * A null response counts as PASS and is handed to the parent unchanged. -10008 is checked
	 * first, so it wins over the ticket codes.
	 */
	private INTERCEPT_RESULT checkLoginValid(T obj){
		if(obj != null){
			// 登录版本号错误
			if (-10008 == obj.getCode()) {
				return INTERCEPT_RESULT.LOGIN_VERSION_ERROR;
			}
			// ticket invalid
			if(-10002 == obj.getCode() || -10000 == obj.getCode()){
				return INTERCEPT_RESULT.TICKET_INVALID;
			}
		}
		return INTERCEPT_RESULT.PASS;
	}
	
	@Override
	protected void onSuccessIntercept(T obj) {
		// In the two failure cases the response is never passed to super.onSuccessIntercept, so
		// the parent's normal success handling does not run.
		switch (checkLoginValid(obj)){
		case PASS:
			super.onSuccessIntercept(obj);
			break;
		case LOGIN_VERSION_ERROR:
			forceOffline();
			break;
		case TICKET_INVALID:
			reLogin();
			break;
		default:
			break;
		}
	}

	private void forceOffline() {
		forceOffLine();
		Intent intent = new Intent("top.talvenia.tourist.FORCE_OFFLINE");
		mContext.sendBroadcast(intent);
	}
	
	private void reLogin() {
		forceOffLine();
		Intent intent = new Intent(mContext, LoginActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * Shared by both teardown paths, so the push and IM logout always happen before the broadcast
	 * or the login screen.
	 */
	private void forceOffLine(){
		XgRegister.forceOfflineXG(mContext, SettingUtil.getUserId(mContext));
		IMManager.getInstace().unLogin(mContext);
	}
}
