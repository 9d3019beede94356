package com.amap.api.maps.model;

import android.graphics.Color;

/**
 * Stand-in for the AMap SDK's marker image factory (a map renderer that can't be had here).
 */
public class BitmapDescriptorFactory {

	/**
	 * The default marker in the given hue (0-360 degrees on the colour wheel, 240 blue).
	 */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(Color.HSVToColor(new float[] { hue, 1f, 1f }));
	}
}
