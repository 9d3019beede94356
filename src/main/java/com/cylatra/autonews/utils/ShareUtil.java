/*
 * Every getter and setter fetches the same private preferences file by NAME through the
 * application context, and a getter returns defValue when the key is absent.
 */
package com.cylatra.autonews.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylatra.autonews.module.GlobalApplication;

/**
 * Reads and writes the app's settings in one SharedPreferences file.
 */
public class ShareUtil {
	private static final String NAME = "autonews";

	private static SharedPreferences getPreferences() {
		return GlobalApplication.mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void setBoolean(String key, boolean value) {
		// commit() writes to disk before it returns, so the value is stored once the call ends, at
		// the cost of blocking the calling thread.
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static long getLong(String key, long defValue) {
		return getPreferences().getLong(key, defValue);
	}

	public static void setLong(String key, long value) {
		getPreferences().edit().putLong(key, value).commit();
	}
}
