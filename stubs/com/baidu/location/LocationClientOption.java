/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption. Read by the
 * LocationClient stand-in: openGps and priority choose the LocationManager providers, scanSpan
 * (>= 1000 ms) repeats the fix while started. The coordinate type is kept but not applied: fixes
 * are handed on in the host's coordinates.
 */
package com.baidu.location;

public class LocationClientOption {
	public static final int GpsFirst = 1;

	boolean openGps = false;
	String coorType;
	int priority;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
