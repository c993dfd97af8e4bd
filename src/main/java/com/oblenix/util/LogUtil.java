/*
 * Appends one line per call, stamped with the time, to the day's log file, and creates the log
 * folder on first use. The method is synchronized, so writers in this process do not interleave
 * their lines.
 */
package com.oblenix.util;

import android.content.Context;

import com.oblenix.sbus.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 运行日志：追加写入 dir_path + "log" 下的当天文件（MAC + yyyyMMdd + ".txt"），
 * 由 UploadLogService.uploadLogFile 上传该目录下的全部文件。
 * 文件名带当天日期且不含 "_err"，与 MyExceptionHandler 的错误日志区分。
 */
public class LogUtil {

	public static synchronized void write2File(String msg, Context context) {
		String path = context.getResources().getString(R.string.dir_path) + "log";
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		SharePreferenceUtil sp = new SharePreferenceUtil(context, DataConstants.SAVE_CONFIG);
		Date now = new Date();
		// The name is rebuilt from the current date on every call, so the first write of a new day
		// starts a new file.
		File logFile = new File(dir, sp.getMac()
				+ new SimpleDateFormat("yyyyMMdd").format(now) + ".txt");
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)
				+ " " + msg + "\r\n";
		FileOutputStream out = null;
		try {
			// true opens the file in append mode, so the day's earlier lines are kept.
			out = new FileOutputStream(logFile, true);
			out.write(line.getBytes("utf-8"));
		} catch (Exception e) {
			// A failure is only printed to standard output; the message is lost and the caller
			// sees no error.
			System.out.println(" write log file error: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
