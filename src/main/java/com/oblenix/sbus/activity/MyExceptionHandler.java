/*
 * Writes the stack trace of an uncaught exception to a log file, then restarts the app.
 * getInstance must be called first, as MyApplication does, because it sets the static context,
 * restart intent and preferences that uncaughtException reads. uncaughtException either reuses a
 * file in the log directory or names a new one from the stored MAC value and a timestamp. It
 * appends the trace, schedules the restart through AlarmManager and kills the process.
 */
package com.oblenix.sbus.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.oblenix.util.SharePreferenceUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static MyExceptionHandler mHandler = null;
	private static Context mContext;
	private static PendingIntent restartIntent;
	private static File logFile;
	private static SharePreferenceUtil sp;
	private static int count;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HH_mm_ss");

	private MyExceptionHandler() {
	}

	/**
	 * Only the first call stores context and intent; later calls return the same handler and
	 * ignore their arguments.
	 */
	public static synchronized MyExceptionHandler getInstance(Context context,
			PendingIntent intent) {
		if (mHandler == null) {
			mHandler = new MyExceptionHandler();
			mContext = context;
			restartIntent = intent;
			sp = new SharePreferenceUtil(context, "saveConfig");
		}
		return mHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		count = 0;
		// The directory is the dir_path resource plus log; mkdir creates only that last level.
		String path = mContext.getResources().getString(R.string.dir_path)
				+ "log";
		System.out.println("path  " + path);
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdir();
		}
		File[] files = dir.listFiles();
		if (files != null && files.length > 0) {

			// The scan stops at the first file whose name lacks today's date, which leads to a new
			// file, or contains _err, which is reused. Other files only raise count, so if every
			// file is one of them, count equals files.length and a new file is named after the
			// loop; listFiles gives no fixed order.
			for (int i = 0; i < files.length; i++) {

				if (!files[i].getName().contains(getYYYYMMDD())) {
					count = 0;
					System.out.println("mac__________" + sp.getMac());
					// New names contain today's date through the sdf pattern and end in _err.txt,
					// so a later crash on the same day can match them.
					path += "//" + sp.getMac() + sdf.format(new Date())
							+ "_err.txt";
					System.out.println("path  " + path);
					logFile = new File(path);
					if (logFile.isDirectory())
						logFile.delete();
					break;
				} else if (files[i].getName().contains("_err")) {
					count = 0;
					logFile = files[i];
					break;
				}
				count++;
			}

			if (count > 0) {
				path += "//" + sp.getMac() + sdf.format(new Date())
						+ "_err.txt";
				System.out.println("path  " + path);
				logFile = new File(path);

				if (logFile.isDirectory())
					logFile.delete();
			}
		} else {
			path += "//" + sp.getMac() + sdf.format(new Date()) + "_err.txt";
			System.out.println("path  " + path);
			logFile = new File(path);

			if (logFile.isDirectory())
				logFile.delete();
		}
		try {
			RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
			// Seeks to the end so that each crash appends to an existing file.
			raf.seek(raf.length());
			String time = sdf.format(new Date());
		       StringWriter sw = new StringWriter(); 
		       PrintWriter pw = new PrintWriter(sw); 
		       ex.printStackTrace(pw);  
		       String msg = sw.toString();  
		       msg = time + " " + msg;
		       msg += "\r\n";
		          
			String str = new String( msg.getBytes(),"utf-8");
			raf.write(str.getBytes());
			raf.close();
			
		} catch (Exception e) {
			System.out.println(" write t file log error: " + e);
		}
		AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// Schedules the restart intent one second ahead, then kills the process, whether or not
		// the log was written.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Calendar.MONTH is zero-based, so 1 is added; single digits are padded, e.g. month 4 becomes
	 * 04 and day 9 becomes 09, matching the yyyyMMdd part of sdf.
	 */
	private static String getYYYYMMDD() {
		Calendar cal = Calendar.getInstance();
		String year = Integer.toString(cal.get(Calendar.YEAR));
		String month = Integer.toString(cal.get(Calendar.MONTH) + 1);
		String day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		if (month.length() == 1)
			month = "0" + month;
		if (day.length() == 1)
			day = "0" + day;
		return year + month + day;
	}
}
