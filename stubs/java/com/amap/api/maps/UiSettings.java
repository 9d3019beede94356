package com.amap.api.maps;

/**
 * Stand-in for the AMap SDK's map controls settings (a map renderer that can't be had here): only
 * the scale bar, which the stand-in map draws in its lower left corner when enabled.
 */
public class UiSettings {
	private final MapView view;
	private boolean scaleControlsEnabled;

	UiSettings(MapView view) {
		this.view = view;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
		view.invalidate();
	}

	boolean isScaleControlsEnabled() {
		return scaleControlsEnabled;
	}
}
