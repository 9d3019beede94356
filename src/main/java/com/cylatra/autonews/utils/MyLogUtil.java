package com.cylatra.autonews.utils;

import android.util.Log;

/**
 * The app's logging, all under one tag.
 */
public class MyLogUtil {
	private static final String TAG = "autonews";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
