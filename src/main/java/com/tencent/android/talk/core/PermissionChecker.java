/*
 * Counts how many of the two network permissions the package lacks and caches the count on first
 * use. It also offers an unregister helper that swallows errors.
 */
package com.tencent.android.talk.core;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查应用是否声明了SDK联网所需的权限。
 */
public class PermissionChecker {

	private static final String[] PERMISSIONS = { Manifest.permission.INTERNET,
			Manifest.permission.ACCESS_NETWORK_STATE };

	// -1：未检查；0：权限齐全；>0：缺少的权限个数
	private static volatile int status = -1;

	public static void initialize(Context context) {
		int missing = 0;
		PackageManager pm = context.getPackageManager();
		for (String permission : PERMISSIONS) {
			// Checked per package name; lacking both permissions makes status 2.
			if (pm.checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
				missing++;
			}
		}
		status = missing;
	}

	/**
	 * @return 大于0时SDK不可用（缺少权限）
	 */
	public static int getStatus(Context context) {
		// Computed lazily on the first query.
		if (status < 0) {
			initialize(context);
		}
		return status;
	}

	/**
	 * 注销广播接收器，接收器未注册时不抛异常
	 */
	public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
		try {
			// Errors such as a receiver that was never registered are swallowed.
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
}
