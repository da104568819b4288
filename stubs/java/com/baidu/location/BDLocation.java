// Stand-in for the location service's fix: latitude and longitude taken from an Android Location;
// this stand-in does no reverse geocoding, so the address is null.
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		addrStr = null;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** 地址，本替身不做地址解析，为 null */
	public String getAddrStr() {
		return addrStr;
	}
}
