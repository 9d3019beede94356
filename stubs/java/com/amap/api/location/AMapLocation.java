package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK's fix (a positioning service that can't be had here): a
 * Location that also names its province and city (null when unknown).
 */
public class AMapLocation extends Location {
	private String province;
	private String city;

	AMapLocation(String provider, double latitude, double longitude, String province, String city) {
		super(provider);
		setLatitude(latitude);
		setLongitude(longitude);
		setTime(System.currentTimeMillis());
		this.province = province;
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
