package com.cylatra.autonews.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens system settings screens.
 */
public class SysAppUitls {

	/** Opens the system's network settings. */
	public static void openNet(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
