/*
 * Shows a full-screen splash, then moves on to ReadCardInfoActivity. onCreate starts
 * WelcomeThread, which sleeps 3000 ms and then sends message 0 to handler. The handler runs on the
 * main thread, opens the next screen with a slide animation and finishes this one. onDestroy
 * interrupts the thread and drops any queued message 0, so leaving early skips the jump.
 */
package com.oblenix.sbus.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

public class WelcomeActivity extends TouchActivity{

	private WelcomeThread welcomeThread;
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			startActivity(new Intent(WelcomeActivity.this, ReadCardInfoActivity.class));
			overridePendingTransition(R.anim.push_rightin, R.anim.push_leftout);
			finish();
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome);

		startService();
		// 崩溃后重启用的 Intent，与 MyApplication 交给 MyExceptionHandler 的相同
		restartIntent = ((MyApplication) getApplication()).restartIntent;
		
		welcomeThread = new WelcomeThread();
		welcomeThread.start();
	}

	private class WelcomeThread extends Thread{
		@Override
		public void run() {
			try {
				Thread.sleep(3000);
				handler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				// This is reached when onDestroy interrupts the sleep, and no message is sent
				// then.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(welcomeThread);
		// 取消尚未执行的跳转
		welcomeThread.interrupt();
		handler.removeMessages(0);
	}
	private PendingIntent restartIntent;
	/**
	 * Schedules restartIntent one second ahead through AlarmManager, then ends the program through
	 * ActivityControl.
	 */
	public Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
		public void uncaughtException(Thread thread, Throwable ex) {
			AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
					restartIntent);
			ActivityControl.finishProgram();
		}
	};
}
