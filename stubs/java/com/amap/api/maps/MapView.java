package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * Stand-in for the AMap SDK's map view (a map renderer that can't be had here): a plain view
 * without map tiles. It draws its AMap's markers as coloured dots where the camera (web-map
 * projection around the centre, at the zoom level) puts them, the scale bar when the UiSettings
 * ask for it, and the shown info window above its marker. The map counts as loaded once the view
 * has first been laid out; the camera survives onSaveInstanceState/onCreate.
 */
public class MapView extends FrameLayout {
	private static final String KEY_CAMERA = "com.amap.api.maps.MapView.camera";
	private static final int LAND_COLOR = 0xfff2efe9;
	private static final double EARTH_RADIUS = 6378137;
	private static final float MARKER_DP = 16;
	private static final float SCALE_BAR_MAX_DP = 100;

	private final AMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private View infoWindow;
	private Marker infoMarker;
	private boolean loaded;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setWillNotDraw(false);
		density = getResources().getDisplayMetrics().density;
		map = new AMap(this);
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * Restores the camera that onSaveInstanceState(Bundle) kept.
	 */
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			double[] camera = savedInstanceState.getDoubleArray(KEY_CAMERA);
			if (camera != null) {
				map.setCamera(new LatLng(camera[0], camera[1]), (float) camera[2]);
			}
		}
	}

	/**
	 * Nothing to resume: there is no renderer or tile loading.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
		LatLng target = map.getTarget();
		outState.putDoubleArray(KEY_CAMERA,
				new double[] { target.latitude, target.longitude, map.getZoom() });
	}

	public void onDestroy() {
	}

	void cameraOrMarkersChanged() {
		requestLayout();
		invalidate();
	}

	void showInfoWindow(Marker marker, View window) {
		if (infoWindow != null) {
			removeView(infoWindow);
		}
		infoWindow = window;
		infoMarker = marker;
		addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (infoWindow != null) {
			// Centred above the marker's dot; not shown while the marker has no position.
			LatLng position = infoMarker.getPosition();
			if (position == null) {
				infoWindow.layout(0, 0, 0, 0);
			} else {
				PointF p = toScreen(position);
				int w = infoWindow.getMeasuredWidth();
				int h = infoWindow.getMeasuredHeight();
				int x = Math.round(p.x);
				int dotTop = Math.round(p.y - infoMarker.getAnchorV() * MARKER_DP * density);
				infoWindow.layout(x - w / 2, dotTop - h, x - w / 2 + w, dotTop);
			}
		}
		if (!loaded) {
			loaded = true;
			post(new Runnable() {

				@Override
				public void run() {
					map.mapLoaded();
				}
			});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(LAND_COLOR);
		float size = MARKER_DP * density;
		for (Marker marker : map.getMarkers()) {
			if (marker.getPosition() == null) {
				continue;
			}
			PointF p = toScreen(marker.getPosition());
			float cx = p.x + (0.5f - marker.getAnchorU()) * size;
			float cy = p.y + (0.5f - marker.getAnchorV()) * size;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(marker.getIcon().getColor());
			canvas.drawCircle(cx, cy, size / 2, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2 * density);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, size / 2, paint);
		}
		if (map.getUiSettings().isScaleControlsEnabled()) {
			drawScaleBar(canvas);
		}
	}

	/**
	 * A bar of a round length (1, 2 or 5 times a power of ten metres) no longer than 100 dp, for
	 * the camera's latitude.
	 */
	private void drawScaleBar(Canvas canvas) {
		double metersPerPixel = Math.cos(Math.toRadians(map.getTarget().latitude)) * 2 * Math.PI
				* EARTH_RADIUS / worldSize();
		double maxMeters = metersPerPixel * SCALE_BAR_MAX_DP * density;
		double meters = Math.pow(10, Math.floor(Math.log10(maxMeters)));
		if (meters * 5 <= maxMeters) {
			meters *= 5;
		} else if (meters * 2 <= maxMeters) {
			meters *= 2;
		}
		float length = (float) (meters / metersPerPixel);
		float x = 10 * density;
		float y = getHeight() - 10 * density;
		paint.setColor(Color.DKGRAY);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
		canvas.drawLine(x, y, x + length, y, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(12 * density);
		String label = meters >= 1000 ? Math.round(meters / 1000) + " km" : Math.round(meters) + " m";
		canvas.drawText(label, x, y - 4 * density, paint);
	}

	/** Width of the whole world in pixels at the camera's zoom. */
	private double worldSize() {
		return 256 * density * Math.pow(2, map.getZoom());
	}

	/** Where a point is on this view: web-map projection, the camera's centre in the middle. */
	private PointF toScreen(LatLng point) {
		double world = worldSize();
		LatLng target = map.getTarget();
		double dx = (projectX(point) - projectX(target)) * world;
		double dy = (projectY(point) - projectY(target)) * world;
		return new PointF((float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 + dy));
	}

	private static double projectX(LatLng point) {
		return (point.longitude + 180) / 360;
	}

	private static double projectY(LatLng point) {
		double sin = Math.sin(Math.toRadians(point.latitude));
		sin = Math.max(-0.9999, Math.min(0.9999, sin));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
