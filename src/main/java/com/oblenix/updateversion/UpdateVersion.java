/*
 * Runs an upgrade that the server issues. getInstance stores the download URL, task id, completion
 * URL and context on one shared instance. down then downloads the apk, calls the completion URL
 * and opens the installer. downApk and install are static and also used by UpdateVersionSecond.
 */
package com.oblenix.updateversion;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.oblenix.net.service.DownLoadFile;
import com.oblenix.net.service.InternetService;
import com.oblenix.sbus.activity.R;

import java.io.File;
import java.io.IOException;

/**
 * 版本升级任务(9000)：下载新版本apk，上报任务完成，打开安装界面
 */
public class UpdateVersion {
	private static final String TAG = UpdateVersion.class.getSimpleName();
	private static UpdateVersion instance;
	private String url;
	private String taskid;
	private String updateStatusFin;
	private Context context;

	/**
	 * Each call overwrites all four fields on the single instance, so the next down() uses the
	 * values from the latest call.
	 */
	public static synchronized UpdateVersion getInstance(String url, String taskid, String updateStatusFin, Context context) {
		if (instance == null) {
			instance = new UpdateVersion();
		}
		instance.url = url;
		instance.taskid = taskid;
		instance.updateStatusFin = updateStatusFin;
		instance.context = context;
		return instance;
	}

	/**
	 * 下载失败时抛出异常，由调用者上报失败状态
	 */
	public synchronized void down() throws IOException {
		File apk = downApk(url, context);
		Log.i(TAG, "任务" + taskid + " 新版本下载完成：" + apk.getPath());
		// The server is told of completion only once the apk is fully on disk. Only the request is
		// sent; the reply stream is closed unread.
		InternetService.executeGetRequest(updateStatusFin).close();
		install(apk, context);
	}

	/**
	 * 下载apk到 dir_path + "apk/"
	 */
	static File downApk(String url, Context context) throws IOException {
		String dirPath = context.getResources().getString(R.string.dir_path);
		// The file name is the text after the last '/': a URL ending in /a/sbus.apk gives dir_path
		// + "apk/sbus.apk". A URL ending in '/' gives an empty name.
		File apk = new File(dirPath + "apk/" + url.substring(url.lastIndexOf("/") + 1));
		apk.getParentFile().mkdirs();
		DownLoadFile.loadFile(url, apk);
		return apk;
	}

	/**
	 * 打开系统安装界面
	 */
	static void install(File apk, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK is needed because context may be a service or the application rather than an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
