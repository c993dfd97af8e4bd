/*
 * Answers connectivity questions through the system ConnectivityManager, asking either about the
 * currently active network or about the network of one fixed type (Wi-Fi or mobile). Each check
 * reports false when the manager hands back no NetworkInfo, so having no network at all is never
 * an error.
 */
package com.oblenix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

	/**
	 * The service is looked up again on every call, so the context passed to any public method
	 * must not be null.
	 */
	private static ConnectivityManager getManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getManager(context).getActiveNetworkInfo();
		// Presence alone is not enough: an active network that is still connecting counts as
		// unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 当前使用的网络是否为WIFI
	 */
	public static boolean isWifi(Context context) {
		NetworkInfo info = getManager(context).getActiveNetworkInfo();
		// Only the type is compared, not isConnected, so an active Wi-Fi network that is still
		// connecting already yields true here.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * WIFI是否已连接
	 */
	public static boolean getWifiState(Context context) {
		// Asks about the Wi-Fi network even when another network is the active one.
		NetworkInfo info = getManager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * 移动网络(3G)是否已连接
	 */
	public static boolean get3GState(Context context) {
		NetworkInfo info = getManager(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnected();
	}
}
