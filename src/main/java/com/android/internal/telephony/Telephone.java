package com.android.internal.telephony;

import android.content.Context;
import android.os.ServiceManager;

/**
 * 取得系统电话服务的 ITelephony 接口
 */
public class Telephone {

	/**
	 * 从系统服务 "phone" 取得，取不到时返回 null
	 */
	public static ITelephony getITelephony(Context context) {
		// asInterface returns null when getService finds no binder registered as "phone".
		return ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
	}
}
