package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap SDK's map controller (a map renderer that can't be had here): it keeps the
 * camera (centre and zoom) and the markers it is given, and its MapView draws them. The camera
 * starts at 0,0 on zoom level 10.
 */
public class AMap {

	/**
	 * Makes the view shown above a marker by Marker.showInfoWindow: getInfoWindow's view is used
	 * when it is not null, else getInfoContents's.
	 */
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	/**
	 * Called once, when the map has first been laid out.
	 */
	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	private final MapView view;
	private final UiSettings uiSettings;
	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng target = new LatLng(0, 0);
	private float zoom = 10f;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapLoadedListener onMapLoadedListener;

	AMap(MapView view) {
		this.view = view;
		this.uiSettings = new UiSettings(view);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options) {

			@Override
			protected void onChanged() {
				view.cameraOrMarkersChanged();
			}

			@Override
			protected void onShowInfoWindow() {
				AMap.this.showInfoWindow(this);
			}
		};
		markers.add(marker);
		view.cameraOrMarkersChanged();
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.zoom != null) {
			zoom = update.zoom;
		}
		if (update.target != null) {
			target = update.target;
		}
		view.cameraOrMarkersChanged();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		onMapLoadedListener = listener;
	}

	private void showInfoWindow(Marker marker) {
		if (infoWindowAdapter == null) {
			return;
		}
		View window = infoWindowAdapter.getInfoWindow(marker);
		if (window == null) {
			window = infoWindowAdapter.getInfoContents(marker);
		}
		if (window != null) {
			view.showInfoWindow(marker, window);
		}
	}

	void mapLoaded() {
		if (onMapLoadedListener != null) {
			onMapLoadedListener.onMapLoaded();
		}
	}

	LatLng getTarget() {
		return target;
	}

	float getZoom() {
		return zoom;
	}

	void setCamera(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	List<Marker> getMarkers() {
		return markers;
	}
}
