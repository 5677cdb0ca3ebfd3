/*
 * Bound service that initialises TalkServiceHolder on each bind and hands every client the same
 * TaskServiceImpl binder.
 */
package com.tencent.android.talk.rpc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.android.talk.service.TalkServiceHolder;

public class IMCloudRemoteProcessService extends Service {

	private TaskStub stub = new TaskServiceImpl();

	@Override
	public IBinder onBind(Intent paramIntent) {
		TalkServiceHolder.init(getApplicationContext());
		return stub;
	}

}
