package com.cylatra.autonews.utils;

import android.os.Environment;

/**
 * The state of the external storage.
 */
public class SdcardUtil {

	/** 0 when the external storage is mounted and writable, else 1. */
	public static int checkCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? 0 : 1;
	}
}
