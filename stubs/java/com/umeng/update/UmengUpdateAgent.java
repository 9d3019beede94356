package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Umeng's update agent (an update service that can't be had here). The latest
 * version is the versionCode set in the system property autonews.latestVersion; a check compares
 * it with the app's own versionCode and answers 0 with an UpdateResponse when it is newer, and 1
 * (no newer version) otherwise or when the property is unset. The answer reaches the listener set
 * at the time of the check, posted on the main looper as a real check's reply would arrive.
 */
public class UmengUpdateAgent {
	public static final String LATEST_VERSION_PROPERTY = "autonews.latestVersion";

	/** The statuses a check answers with. */
	private static final int STATUS_UPDATE = 0;
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sListener;

	/**
	 * Back to the defaults: no listener.
	 */
	public static void setDefault() {
		sListener = null;
	}

	/**
	 * Whether a found update pops up Umeng's own download dialog. There is no package to download
	 * here, so this stand-in shows none; a listener still hears of the update.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		check(context);
	}

	/**
	 * A check the user asked for; answered like update(Context).
	 */
	public static void forceUpdate(Context context) {
		check(context);
	}

	private static void check(Context context) {
		final UmengUpdateListener listener = sListener;
		if (listener == null) {
			return;
		}
		final boolean newer = latestVersion() > versionCode(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (newer) {
					listener.onUpdateReturned(STATUS_UPDATE, new UpdateResponse());
				} else {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	/** The versionCode named by the property, or 0 (none) when it is unset. */
	private static int latestVersion() {
		String value = System.getProperty(LATEST_VERSION_PROPERTY);
		if (value == null || value.trim().length() == 0) {
			return 0;
		}
		return Integer.parseInt(value.trim());
	}

	private static int versionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
