package com.cylatra.autonews.utils;

import android.os.Environment;

/**
 * String checks and the app's small text formats.
 */
public class StringUtil {

	/** True for null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** True for null, "" or only whitespace. */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/** A pager counter such as "3/12". */
	public static String formatText(int current, int total) {
		return current + "/" + total;
	}

	/**
	 * The file in the download folder that an image URL is saved to, named by the URL's MD5, so
	 * the same URL always maps to the same file.
	 */
	public static String formatFilePath(String url) {
		return Environment.getExternalStorageDirectory() + ConstantUtil.DIR_DOWNLOAD
				+ MD5.MD5Encode(url) + ConstantUtil.FILE_JPG;
	}
}
