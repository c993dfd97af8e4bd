/*
 * Keeps a static list of opened activities so finishProgram can finish each one and then kill the
 * process. Both methods lock the class, so adding and finishing never interleave.
 */
package com.oblenix.sbus.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，退出程序时统一关闭
 */
public class ActivityControl {
	private static List<Activity> activities = new ArrayList<Activity>();

	public static synchronized void add(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 关闭记录的所有界面并结束进程
	 */
	public static synchronized void finishProgram() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
		// Killing the process also ends its services and threads, so nothing runs after this line.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
