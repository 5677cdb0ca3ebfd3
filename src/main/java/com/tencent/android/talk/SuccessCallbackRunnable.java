/*
 * Defers a success report: when run it calls onSuccess with the stored result and an extra of 0,
 * and skips a null callback.
 */
package com.tencent.android.talk;

final class SuccessCallbackRunnable implements Runnable{
	/*
	 * 回调
	 * */
	final IMCloudCallback callback;
	/*
	 * 返回结果
	 * */
	final Object result;

	SuccessCallbackRunnable(IMCloudCallback callback,Object result){
		super();
		this.callback = callback;
		this.result = result;
	}

	@Override
	public void run() {
		if (callback!=null) {
			callback.onSuccess(result,0);
		}
		
	}

}
