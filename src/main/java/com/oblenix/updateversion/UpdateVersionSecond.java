/*
 * Runs an upgrade that the user has confirmed, reusing UpdateVersion's downApk and install on one
 * shared instance. Unlike UpdateVersion, it reports nothing to the server, and it logs a failed
 * download instead of throwing.
 */
package com.oblenix.updateversion;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

/**
 * 开机检测到新版本后由用户确认的升级：下载新版本apk，打开安装界面
 */
public class UpdateVersionSecond {
	private static final String TAG = UpdateVersionSecond.class.getSimpleName();
	private static UpdateVersionSecond instance;
	private String url;
	private Context context;

	/**
	 * Each call replaces url and context on the shared instance.
	 */
	public static synchronized UpdateVersionSecond getInstance(String url, Context context) {
		if (instance == null) {
			instance = new UpdateVersionSecond();
		}
		instance.url = url;
		instance.context = context;
		return instance;
	}

	public synchronized void down() {
		try {
			UpdateVersion.install(UpdateVersion.downApk(url, context), context);
		} catch (IOException e) {
			Log.e(TAG, "新版本下载失败：" + url, e);
		}
	}
}
