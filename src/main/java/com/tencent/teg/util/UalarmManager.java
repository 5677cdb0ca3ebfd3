/*
 * Looks up the system AlarmManager through the given context; a null context throws
 * NullPointerException.
 */
package com.tencent.teg.util;

import android.app.AlarmManager;
import android.content.Context;

/**
 * 获取系统闹钟服务
 */
public final class UalarmManager {
	private UalarmManager() {
	}

	public static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
}
