package com.amap.api.location;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for the AMap location SDK's manager (a positioning device and service that can't be
 * had here). The position is the one set in the system property autonews.location as
 * "lat,lng,province,city" (province or city may be left empty when unknown). A request for updates
 * hands the listener that one fix, posted on the main looper; with the property unset it hands
 * nothing, as a device without a fix would.
 */
public class LocationManagerProxy {
	public static final String LOCATION_PROPERTY = "autonews.location";

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The fix still to be delivered to each listener. */
	private final HashMap<AMapLocationListener, Runnable> pending =
			new HashMap<AMapLocationListener, Runnable>();

	public static LocationManagerProxy getInstance(Activity activity) {
		return new LocationManagerProxy();
	}

	/**
	 * The fix comes once, whatever the interval and distance asked for.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		String value = System.getProperty(LOCATION_PROPERTY);
		if (value == null || value.trim().length() == 0) {
			return;
		}
		String[] parts = value.split(",", -1);
		final AMapLocation fix = new AMapLocation(provider, Double.parseDouble(parts[0].trim()),
				Double.parseDouble(parts[1].trim()), emptyToNull(parts[2]), emptyToNull(parts[3]));
		Runnable delivery = new Runnable() {

			@Override
			public void run() {
				pending.remove(listener);
				listener.onLocationChanged(fix);
			}
		};
		removeUpdates(listener);
		pending.put(listener, delivery);
		handler.post(delivery);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable delivery = pending.remove(listener);
		if (delivery != null) {
			handler.removeCallbacks(delivery);
		}
	}

	/**
	 * Drops every fix not yet delivered.
	 */
	public void destroy() {
		for (Runnable delivery : pending.values()) {
			handler.removeCallbacks(delivery);
		}
		pending.clear();
	}

	private static String emptyToNull(String s) {
		s = s.trim();
		return s.length() == 0 ? null : s;
	}
}
