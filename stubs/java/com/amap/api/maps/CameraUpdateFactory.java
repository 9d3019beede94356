package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the AMap SDK's camera change factory (a map renderer that can't be had here).
 */
public class CameraUpdateFactory {

	/**
	 * Zoom level as in web maps: the whole world is 256 dp wide at level 0 and twice as wide at
	 * each level up.
	 */
	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(zoom, null);
	}

	/**
	 * Moves the centre of the map to the given point.
	 */
	public static CameraUpdate changeLatLng(LatLng target) {
		return new CameraUpdate(null, target);
	}
}
