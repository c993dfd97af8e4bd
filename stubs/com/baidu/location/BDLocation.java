/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (the SDK's native libraries
 * cannot load on the host). A fix made by the LocationClient stand-in from Android's
 * LocationManager; no fix gives TypeCriteriaException with latitude and longitude 0.
 */
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61; // GPS 定位
	public static final int TypeCriteriaException = 62; // 无法定位
	public static final int TypeNetWorkLocation = 161; // 网络定位

	private double latitude;
	private double longitude;
	private int locType;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	/**
	 * 未要求地址(setIsNeedAddress)，所以没有地址
	 */
	public String getAddrStr() {
		return null;
	}
}
