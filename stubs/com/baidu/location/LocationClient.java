/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (the SDK's native
 * libraries cannot load on the host). It hands on to Android's LocationManager: start() posts to
 * the main looper, takes the last known location of the GPS provider (when openGps, first or
 * second by priority) and the network provider, and gives the listeners a BDLocation
 * (TypeGpsLocation / TypeNetWorkLocation), or TypeCriteriaException with latitude and longitude 0
 * when no provider has a fix. While started it repeats every scanSpan ms (scanSpan >= 1000).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = getLocation();
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		handler.post(locate);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	private BDLocation getLocation() {
		String[] providers;
		if (!option.openGps) {
			providers = new String[] { LocationManager.NETWORK_PROVIDER };
		} else if (option.priority == LocationClientOption.GpsFirst) {
			providers = new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		} else {
			providers = new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		BDLocation location = new BDLocation();
		for (String provider : providers) {
			Location fix = manager.getLastKnownLocation(provider);
			if (fix != null) {
				location.setLatitude(fix.getLatitude());
				location.setLongitude(fix.getLongitude());
				location.setLocType(LocationManager.GPS_PROVIDER.equals(provider)
						? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
				return location;
			}
		}
		location.setLocType(BDLocation.TypeCriteriaException);
		return location;
	}
}
