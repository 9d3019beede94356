/*
 * Each method builds a toast from the application context, so no activity is needed, and shows it
 * at once; the int overloads take a string resource id.
 */
package com.cylatra.autonews.utils;

import android.widget.Toast;

import com.cylatra.autonews.module.GlobalApplication;

/**
 * Shows short and long toasts through the application context.
 */
public class ToastUtil {

	/**
	 * Toast.makeText needs a thread with a Looper, so call these from the main thread.
	 */
	public static void showToastShort(String text) {
		Toast.makeText(GlobalApplication.mContext, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToastShort(int resId) {
		Toast.makeText(GlobalApplication.mContext, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(String text) {
		Toast.makeText(GlobalApplication.mContext, text, Toast.LENGTH_LONG).show();
	}

	public static void showToastLong(int resId) {
		Toast.makeText(GlobalApplication.mContext, resId, Toast.LENGTH_LONG).show();
	}
}
