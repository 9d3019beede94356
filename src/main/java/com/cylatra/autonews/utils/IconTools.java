/*
 * Lazily built singleton that sets a TextView's text, optionally replacing a range of characters
 * with a drawable resource drawn inline.
 */
package com.cylatra.autonews.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

public class IconTools {
	
	private static IconTools instance = null;
	
	Context context = null;

	private IconTools(Context context) {
		this.context = context;
	}
	
	public static IconTools instant(Context context) {
		// The context given on the first call is kept; later arguments are ignored.
		if(instance == null) {
			instance = new IconTools(context);
		}
		return instance;
	}

	public void setTextViewByLooks(String src, int resIds, int start, int end, TextView view) {
		// A resource id of 0 means no icon and plain text.
		if(resIds == 0) {
			view.setText(src);
		} else {
			SpannableString spannable = new SpannableString(src);
			Drawable draw = context.getResources().getDrawable(resIds);
			// Bounds from the intrinsic size are needed, or the span would draw at zero size.
			draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
			ImageSpan span = new ImageSpan(draw, ImageSpan.ALIGN_BASELINE);
			// Characters start to end-1 are shown as the image; for example, src "[i] News" with 0
			// and 3 replaces "[i]".
			spannable.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			view.setText(spannable);
		}
	}
}
