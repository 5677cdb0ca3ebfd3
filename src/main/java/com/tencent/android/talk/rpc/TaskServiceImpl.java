/*
 * Service-side ITask implementation. startTask only reports completion through the callback.
 * launchIntent parses the name as an intent URI and dispatches it before calling onDone.
 * startService starts TalkServiceHolder. Errors are logged rather than sent back, so the caller's
 * reply carries no exception.
 */
package com.tencent.android.talk.rpc;

import android.content.Intent;

import com.tencent.android.talk.dispatch.IntentDispatcher;
import com.tencent.android.talk.service.TalkServiceHolder;

public class TaskServiceImpl extends TaskStub {

	@Override
	public void startTask(String paramString, ITaskCallback cb) {
		try {
			cb.onDone();
		} catch (Throwable e) {
			com.tencent.android.talk.log.Logger.error("XGService", "Show", e);
		}
	}
	
	@Override
	public void launchIntent(String paramString, ITaskCallback cb) {
		try {
			// A string that does not parse throws here, so neither dispatch nor onDone happens.
			Intent intent = Intent.parseUri(paramString, Intent.URI_INTENT_SCHEME);
			IntentDispatcher.getInstance(TalkServiceHolder.getContext()).dispatch(intent);
			cb.onDone();
		} catch (Throwable e) {
			com.tencent.android.talk.log.Logger.error("XGService", "Show", e);
		}
	}
	
	@Override
	public void startService() {
		try {
			TalkServiceHolder.start(TalkServiceHolder.getContext());
		} catch (Throwable e) {
			com.tencent.android.talk.log.Logger.error("XGService", "startService", e);
		}
	}

	@Override
	public void stopService() {
	}


}
