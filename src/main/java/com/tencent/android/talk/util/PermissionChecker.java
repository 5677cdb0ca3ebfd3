/*
 * Reports whether this process or its caller currently holds the permission, via
 * checkCallingOrSelfPermission.
 */
package com.tencent.android.talk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {

	/**
	 * 应用当前是否拥有该权限（运行时权限要用户授予后才算）
	 */
	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
