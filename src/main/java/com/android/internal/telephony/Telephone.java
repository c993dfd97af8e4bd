package com.android.internal.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * 通过反射取得系统的 ITelephony（TelephonyManager 的隐藏方法 getITelephony）
 */
public class Telephone {

	/**
	 * 取不到时返回 null。新系统上 getITelephony 是私有静态方法，老系统上是实例方法，
	 * 都用 TelephonyManager 实例调用。
	 */
	public static ITelephony getITelephony(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Method method = TelephonyManager.class.getDeclaredMethod("getITelephony");
			method.setAccessible(true);
			return (ITelephony) method.invoke(tm);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
