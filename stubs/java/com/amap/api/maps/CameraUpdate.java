package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the AMap SDK's camera change (a map renderer that can't be had here): a new zoom
 * level or a new centre, whichever is set; made by CameraUpdateFactory.
 */
public class CameraUpdate {
	final Float zoom;
	final LatLng target;

	CameraUpdate(Float zoom, LatLng target) {
		this.zoom = zoom;
		this.target = target;
	}
}
