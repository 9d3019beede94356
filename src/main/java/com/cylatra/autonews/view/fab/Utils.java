package com.cylatra.autonews.view.fab;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Size helpers for the buttons of this package.
 */
public class Utils {

	/**
	 * dp to whole px for the given resources' screen density.
	 */
	public static int dpToPx(float dp, Resources resources) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				resources.getDisplayMetrics()));
	}
}
