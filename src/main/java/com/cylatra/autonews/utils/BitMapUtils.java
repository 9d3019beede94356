package com.cylatra.autonews.utils;

import android.graphics.Color;

/**
 * Colour helpers.
 */
public class BitMapUtils {

	/**
	 * Blends two "#rrggbb" or "#aarrggbb" colours channel by channel: fraction 0 gives from, 1
	 * gives to.
	 */
	public static int changeColor(String from, String to, float fraction) {
		int start = Color.parseColor(from);
		int end = Color.parseColor(to);
		return Color.argb(blend(Color.alpha(start), Color.alpha(end), fraction),
				blend(Color.red(start), Color.red(end), fraction),
				blend(Color.green(start), Color.green(end), fraction),
				blend(Color.blue(start), Color.blue(end), fraction));
	}

	private static int blend(int start, int end, float fraction) {
		return (int) (start + (end - start) * fraction + 0.5f);
	}
}
