package com.cylatra.autonews.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * The text wheel of the zodiac, star-sign and sex pop windows: a {@link TosGallery} whose rows
 * sit centred, side by side without gaps, the rows beside the chosen one faded.
 */
public class WheelView extends TosGallery {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		setSpacing(0);
		setUnselectedAlpha(0.4f);
	}
}
