package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's marker image (a map renderer that can't be had here): the stand-in
 * map draws markers as plain dots, so the image is just the dot's colour.
 */
public class BitmapDescriptor {
	private final int color;

	BitmapDescriptor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
