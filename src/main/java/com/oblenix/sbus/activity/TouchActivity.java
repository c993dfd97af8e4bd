/*
 * Base class for the app's screens. It gives subclasses a context field and a log tag for each
 * class, plus paired methods that start or stop the same three background services.
 */
package com.oblenix.sbus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.oblenix.net.service.TaskService;
import com.oblenix.net.service.UploadLogService;
import com.oblenix.serialport.TTSService;

/**
 * 界面基类：提供 context、TAG，并负责启动/停止后台服务
 */
public class TouchActivity extends Activity {
	/**
	 * Lets anonymous inner classes in subclasses reach the activity without writing Outer.this.
	 */
	protected Context context = this;
	/**
	 * getClass() returns the runtime subclass, so each screen logs under its own name.
	 */
	protected String TAG = getClass().getSimpleName();

	/**
	 * 启动任务、读卡/日志、语音三个服务
	 */
	public void startService() {
		// Starting a service that is already running only delivers another start command to it; it
		// does not create a second instance.
		startService(new Intent(this, TaskService.class));
		startService(new Intent(this, UploadLogService.class));
		startService(new Intent(this, TTSService.class));
	}

	/**
	 * 停止三个服务
	 */
	public void stopService() {
		stopService(new Intent(this, TaskService.class));
		stopService(new Intent(this, UploadLogService.class));
		stopService(new Intent(this, TTSService.class));
	}
}
