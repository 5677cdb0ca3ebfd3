/*
 * Singleton bound to the application context that rebroadcasts service intents inside this
 * package, renaming the package-specific push action to the SDK-wide one.
 */
package com.tencent.android.talk.dispatch;

import android.content.Context;
import android.content.Intent;

/**
 * 把服务发来的Intent转发给本应用：服务推送的"<包名>.IM_PUSH_MESSAGE"改为
 * com.tencent.android.talk.action.IM_PUSH_MESSAGE（应用的IMCloudBaseReceiver子类接收），
 * 其它Intent原样在本应用内广播。
 */
public class IntentDispatcher {

	public static final String ACTION_IM_PUSH_MESSAGE = "com.tencent.android.talk.action.IM_PUSH_MESSAGE";

	private static IntentDispatcher instance;

	private final Context context;

	private IntentDispatcher(Context context) {
		this.context = context;
	}

	public static synchronized IntentDispatcher getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// Rebuilt when called with a different application context.
		if (instance == null || instance.context != appContext) {
			instance = new IntentDispatcher(appContext);
		}
		return instance;
	}

	public void dispatch(Intent intent) {
		if (intent == null) {
			return;
		}
		// Copies the intent so the caller's intent keeps its action.
		Intent target = new Intent(intent);
		// For a package named com.example.app, the action com.example.app.IM_PUSH_MESSAGE is
		// renamed.
		if ((context.getPackageName() + ".IM_PUSH_MESSAGE").equals(intent.getAction())) {
			target.setAction(ACTION_IM_PUSH_MESSAGE);
		}
		// Restricts delivery to receivers in this package.
		target.setPackage(context.getPackageName());
		context.sendBroadcast(target);
	}
}
