package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's marker (a map renderer that can't be had here): a point on the map
 * with a title, drawn by the map as a dot. The map that adds it hooks onChanged and
 * onShowInfoWindow to redraw it and to show its info window.
 */
public class Marker {
	private LatLng position;
	private final String title;
	private final BitmapDescriptor icon;
	private final float anchorU;
	private final float anchorV;

	protected Marker(MarkerOptions options) {
		position = options.getPosition();
		title = options.getTitle();
		icon = options.getIcon();
		anchorU = options.getAnchorU();
		anchorV = options.getAnchorV();
	}

	public void setPosition(LatLng position) {
		this.position = position;
		onChanged();
	}

	/**
	 * Null until a position is given; the map draws no dot for it then.
	 */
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

	/**
	 * Shows the info window the map's InfoWindowAdapter makes for this marker, in place of any
	 * other marker's.
	 */
	public void showInfoWindow() {
		onShowInfoWindow();
	}

	protected void onChanged() {
	}

	protected void onShowInfoWindow() {
	}
}
