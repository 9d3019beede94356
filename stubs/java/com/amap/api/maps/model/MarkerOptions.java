package com.amap.api.maps.model;

import android.graphics.Color;

/**
 * Stand-in for the AMap SDK's marker description (a map renderer that can't be had here): where a
 * marker goes, its title, its image and which point of the image sits on the position (the anchor,
 * as fractions of its width and height; by default the bottom centre).
 */
public class MarkerOptions {
	private LatLng position;
	private String title;
	private BitmapDescriptor icon = new BitmapDescriptor(Color.RED);
	private float anchorU = 0.5f;
	private float anchorV = 1f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}
}
