package com.cylatra.autonews.utils;

import android.content.Context;
import android.widget.LinearLayout;

import com.cylatra.autonews.view.dialog.MaterialProgressDialog;

/**
 * Shared layout parameters and the progress dialog shown during requests.
 */
public class UIUtil {
	/** A full-width, 54dp high row in a vertical LinearLayout. */
	public static final LinearLayout.LayoutParams LL_54 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(54));

	/**
	 * Shows the given dialog, creating it first when null, and returns it. The dialog shows only
	 * a spinning wheel, so desc is not displayed.
	 */
	public static MaterialProgressDialog showProgressDialog(Context context,
			MaterialProgressDialog dialog, String desc) {
		if (dialog == null) {
			dialog = new MaterialProgressDialog(context);
		}
		dialog.show();
		return dialog;
	}
}
