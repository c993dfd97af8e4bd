/*
 * Sets up app-wide state at process start. It stores the application object for getInstance,
 * starts Bugly crash reporting and installs MyExceptionHandler as the default uncaught-exception
 * handler, with an intent that relaunches WelcomeActivity.
 */
package com.oblenix.sbus.activity;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {
	private static MyApplication instance;
	/**
	 * Relaunches WelcomeActivity; handed to MyExceptionHandler, the default uncaught-exception handler.
	 */
	PendingIntent restartIntent;
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		// 用于崩溃后重新启动应用
		Intent intent = new Intent();
		intent.setClassName("com.oblenix.sbus.activity", "com.oblenix.sbus.activity.WelcomeActivity");    
		restartIntent = PendingIntent.getActivity(getApplicationContext(), 0,
				intent, Intent.FLAG_ACTIVITY_NEW_TASK);	
		Thread.setDefaultUncaughtExceptionHandler(MyExceptionHandler.getInstance(getApplicationContext(), restartIntent));
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static MyApplication getInstance() {
		return instance;
	} 
}
