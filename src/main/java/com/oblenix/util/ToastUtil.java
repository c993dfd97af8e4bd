/*
 * Shows a short toast on the application singleton's context, so a caller needs no Activity of its
 * own.
 */
package com.oblenix.util;

import android.widget.Toast;

import com.oblenix.sbus.activity.MyApplication;

/**
 * 用应用的 Context 弹出提示（须在主线程调用）
 */
public class ToastUtil {

	public static void showShort(String msg) {
		Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}
}
