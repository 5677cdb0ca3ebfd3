/*
 * Turns raw HTTP replies into typed callbacks. onSuccess decodes the body as UTF-8, parses it with
 * Gson into the class given at construction, and passes the result through onSuccessIntercept to
 * onSuccess(T). An HTTP failure or a parse error ends in onFail(null), and onFailLog picks a toast
 * from whatever reached onFail.
 */
package top.talvenia.tourist.model.api.newhttp;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import top.talvenia.tourist.model.api.response.BaseResponse;
import top.talvenia.tourist.utils.LogU;
import top.talvenia.tourist.utils.ToastUtil;

/**
 * 请求回调：把返回的json解析成clazz对象后交给onSuccess，网络失败或解析失败时onFail(null)
 */
public abstract class HttpCallBack<T> extends AsyncHttpResponseHandler {

	private static final String LOG_TAG = HttpCallBack.class.getSimpleName();
	private Class<T> mClazz;
	private Gson mGson = new Gson();

	public HttpCallBack(Class<T> clazz) {
		mClazz = clazz;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		T obj;
		try {
			// A null body becomes null, and Gson returns null for null or empty input, so
			// onSuccess(T) can receive null instead of onFail being called.
			String result = responseBody == null ? null : new String(responseBody, "UTF-8");
			LogU.d(LOG_TAG, "response is:" + result);
			obj = mGson.fromJson(result, mClazz);
		} catch (Exception e) {
			// gson解析错误
			LogU.e(LOG_TAG, "parse response fail:" + e);
			onFail(null);
			return;
		}
		// Called outside the try, so an exception thrown by a subclass handler is not mistaken for
		// a parse error.
		onSuccessIntercept(obj);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		LogU.e(LOG_TAG, "http fail, statusCode:" + statusCode + ", error:" + error);
		onFail(null);
	}

	/**
	 * 子类可在这里拦截返回结果，默认直接交给onSuccess
	 */
	protected void onSuccessIntercept(T obj) {
		onSuccess(obj);
	}

	public abstract void onSuccess(T obj);

	/**
	 * obj为null表示网络或解析失败，否则是错误信息字符串或服务器返回的对象
	 */
	public abstract void onFail(Object obj);

	/**
	 * 打印失败日志并toast提示
	 */
	public void onFailLog(Context context, Object obj) {
		LogU.e(LOG_TAG, "onFail:" + obj);
		if (context == null) {
			return;
		}
		if (obj == null) {
			ToastUtil.showHttpReqFailToast(context, LOG_TAG);
		} else if (obj instanceof BaseResponse) {
			BaseResponse response = (BaseResponse) obj;
			// A non-zero code with a message shows that message; code 0 or an empty message falls
			// back to the generic data-error toast.
			if (response.getCode() != 0 && !TextUtils.isEmpty(response.getMsg())) {
				ToastUtil.showShortToast(context, response.getMsg());
			} else {
				ToastUtil.showInnerDataError(context, LOG_TAG);
			}
		} else if (!TextUtils.isEmpty(obj.toString())) {
			ToastUtil.showShortToast(context, obj.toString());
		}
	}
}
