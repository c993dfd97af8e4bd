/*
 * Reads the installed package's versionCode through the PackageManager and returns it as text, or
 * an empty string when the package lookup fails.
 */
package com.oblenix.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用版本信息
 */
public class VersionConfig {

	/**
	 * 版本号(versionCode)，取不到时返回空串
	 */
	public static String getVerCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
