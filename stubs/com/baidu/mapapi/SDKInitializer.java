/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (no native libraries, no key
 * check on the host). It only keeps the application context, which the GeoCoder stand-in hands on
 * to Android's Geocoder.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}

	/**
	 * 供替身 GeoCoder 使用
	 */
	public static Context getContext() {
		return context;
	}
}
