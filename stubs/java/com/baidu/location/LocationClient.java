// Stand-in for the location service's client, fed by Android's LocationManager: start() asks the
// network (and, with setOpenGps(true), the GPS) provider for updates at the option's interval and
// hands on the newest last known fix; requestLocation() hands on the newest last known fix again.
// Each fix reaches the registered BDLocationListeners on the main thread as a BDLocation.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private static final String TAG = "LocationClient";

	private final LocationManager mLocationManager;
	private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mbStarted;

	private final LocationListener mAndroidListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
		if (mbStarted) {
			stop();
			start();
		}
	}

	/** 开始定位：订阅位置更新，并送出最近一次已知位置 */
	public void start() {
		if (mbStarted || mLocationManager == null) {
			return;
		}
		mbStarted = true;
		for (String provider : providers()) {
			try {
				// An interval below 1000 ms, including the default 0, asks Android for continuous
				// updates here, while the real client then locates only once.
				mLocationManager.requestLocationUpdates(provider, Math.max(mOption.scanSpan, 0), 0,
						mAndroidListener, Looper.getMainLooper());
			} catch (SecurityException e) {
				Log.w(TAG, "no permission for " + provider);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "no provider " + provider);
			}
		}
		requestLocation();
	}

	public void stop() {
		if (!mbStarted) {
			return;
		}
		mbStarted = false;
		mLocationManager.removeUpdates(mAndroidListener);
	}

	/** 在主线程送出各来源中最新的已知位置；没有已知位置时等位置更新 */
	public void requestLocation() {
		if (!mbStarted) {
			return;
		}
		Location best = null;
		for (String provider : providers()) {
			try {
				Location location = mLocationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				Log.w(TAG, "no permission for " + provider);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "no provider " + provider);
			}
		}
		if (best != null) {
			final Location location = best;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (mbStarted) {
						deliver(location);
					}
				}
			});
		}
	}

	private List<String> providers() {
		List<String> list = new ArrayList<String>();
		list.add(LocationManager.NETWORK_PROVIDER);
		if (mOption.openGps) {
			list.add(LocationManager.GPS_PROVIDER);
		}
		return list;
	}

	private void deliver(Location location) {
		// The option's coordinate and address types are ignored: listeners get Android's own
		// latitude and longitude, while the real service converts to the requested coordinate
		// system and can supply an address.
		BDLocation bdLocation = new BDLocation(location);
		for (BDLocationListener listener : mListeners) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}
