/*
 * Routes internal callback broadcasts by action. An MQTT callback intent carries a serialized
 * MqttWireMessage, which goes to IMCloudManager.handleCallBackMsg. An action formed from this
 * app's package name plus .IM_PUSH_MESSAGE is passed whole to IntentDispatcher. Other actions are
 * logged.
 */
package com.tencent.android.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.talk.log.Logger;
import com.tencent.android.talk.dispatch.IntentDispatcher;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;

public class IMCloudCallBackReceiver extends BroadcastReceiver {
	private final static String logTag = IMCloudCallBackReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(context == null || intent == null){
			return;
		}

		String action = intent.getAction();
		if (action != null) { 
			if ("com.tencent.android.talk.action.INTERNAL_MQTT_CALLBACKMESSAGE".equals(action)) { 
				try {
					MqttWireMessage msg = (MqttWireMessage) intent.getSerializableExtra("msg");
					IMCloudManager.handleCallBackMsg(context, msg);	
				} catch (Throwable e) {
					Logger.error(logTag, "get getSerializableExtra MqttWireMessage error", e);
				}
			}else if((context.getPackageName() + ".IM_PUSH_MESSAGE").equals(action)){
				IntentDispatcher.getInstance(context).dispatch(intent);
			}else{ 
				Logger.warn(logTag,
						"unknown action " + action);
			}
		}

	}
}
