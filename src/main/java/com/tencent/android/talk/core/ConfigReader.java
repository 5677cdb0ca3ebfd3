/*
 * Reads one meta-data value of the application from the package manager. It returns the default
 * when there is no meta-data bundle, the key is absent, or the lookup throws; a throw is logged.
 */
package com.tencent.android.talk.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.android.talk.log.Logger;

/**
 * 读取AndroidManifest.xml中application下的meta-data配置
 */
public class ConfigReader {

	private static final String logTag = ConfigReader.class.getSimpleName();

	public static Object getValue(Context context, String key, Object defaultValue) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.containsKey(key)) {
				return info.metaData.get(key);
			}
		} catch (Exception e) {
			Logger.error(logTag, "read meta-data " + key + " error", e);
		}
		return defaultValue;
	}
}
