/*
 * Reads the IM app id and app key from ConfigReader on first use and caches them in static fields.
 * Later calls return the cached value without reading again. Both getters are synchronized, so
 * concurrent first calls do not read at the same time.
 */
package com.tencent.android.talk;

import android.content.Context;

import com.tencent.android.talk.core.ConfigReader;
import com.tencent.android.talk.log.Logger;
import com.tencent.teg.util.StringUtil;

public class AppConfig {

	private static final String logTag = AppConfig.class.getSimpleName();
	private static String appIdString = "";
	private static String appKeyCache = "";

	private static int appId = -1;
	private static String appKey = "";

	public static synchronized int getAppId(Context context) {// 返回为-1，表示未配置

		// While appId is -1, every call reads the config again, so an app id added later can still
		// be picked up.
		if (appId == -1) {
			Object result = ConfigReader
					.getValue(context, "IM_APP_ID", null);
			if (result != null) {
				try {
					// A value that is not an Integer throws ClassCastException, which is logged
					// and leaves appId at -1.
					appId = (Integer) result;
				} catch (Exception e) {
					Logger.error(logTag, "get appid error", e);
				}
			}
		}

		return appId;
	}

	public static synchronized String getAppKey(Context context) {

		// An empty key counts as unread, so a missing entry is looked up again on each call.
		if (StringUtil.isEmpty(appKey)) {
			Object result = ConfigReader.getValue(context, "IM_APP_KEY", null);
			if (result != null) {
				try {
					appKey = String.valueOf(result);
				} catch (Exception e) {
					Logger.error(logTag, "get appid error", e);
				}
			}
		}

		return appKey;
	}

}
