/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener. The LocationClient
 * stand-in calls it on the main thread with each fix (or failed fix).
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
