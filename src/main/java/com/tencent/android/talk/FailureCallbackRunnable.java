/*
 * Defers a failure report: when run, it passes the stored result and error code to the callback's
 * onFail with a fixed message, and does nothing if the callback is null.
 */
package com.tencent.android.talk;

final class FailureCallbackRunnable implements Runnable{
	/*
	 * 回调
	 * */
	final IMCloudCallback callback;
	/*
	 * 返回结果
	 * */
	final Object result;
	final int errorCode;
	FailureCallbackRunnable(IMCloudCallback callback,Object result,final int errorCode){
		super();
		this.callback = callback;
		this.result = result;
		this.errorCode = errorCode;
	}

	@Override
	public void run() {
		if (callback!=null) {
			callback.onFail(result,errorCode,"Server return error Code");
		}
		
	}

}
