/*
 * Runnable that, unless the callback's uploader has finished, counts one more retry, clears the
 * retry-scheduled flag, resets the request and resends the meta request with JSON rebuilt from the
 * callback's picture map.
 */
package com.tencent.android.talk.net;

import com.tencent.android.talk.log.Logger;

/**
 * 重试任务
 */
class RetryTask implements Runnable {

	final ResponseHandler owner;

	RetryTask(ResponseHandler responseHandler) {
		owner = responseHandler;
	}

	public void run() {
		if (!owner.callback.uploader.finished) {
			owner.callback.uploader.retryCount++;
			owner.callback.uploader.retryScheduled = false;
			Logger.debug("XGUploadLog", "try count = " + owner.callback.uploader.retryCount);
			owner.callback.request.reset();
			owner.callback.uploader.sendRequest("meta", owner.callback.path, -1, owner.callback.uploader.buildMetaJson(owner.callback.picMap), owner.callback.listener,
					owner.callback.request, owner.callback.picMap);
		}
	}
}
