/*
 * Launches the installed launcher activity of a fixed package once the device reports boot
 * completed.
 */
package com.oblenix.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AutoStartBroadCast extends BroadcastReceiver {
	//监听开机广播
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			PackageManager packageManager = context.getPackageManager();

			try {
				Intent launchIntent = packageManager
						.getLaunchIntentForPackage("com.oblenix.sbus.activity");
				// A receiver's context is not an activity, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launchIntent);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("package not exists");
			}

		}
	}
}
