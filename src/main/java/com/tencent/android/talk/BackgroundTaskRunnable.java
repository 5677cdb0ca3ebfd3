/*
 * When run, calls PermissionChecker.initialize for the captured context on whatever thread or
 * executor receives this task.
 */
package com.tencent.android.talk;

import android.content.Context;

import com.tencent.android.talk.core.PermissionChecker;

final class BackgroundTaskRunnable implements Runnable {
	
	final Context context;
	
	BackgroundTaskRunnable(Context context){
		super();
		this.context = context;
	}

	@Override
	public void run() {
		PermissionChecker.initialize(context);
	}

}
