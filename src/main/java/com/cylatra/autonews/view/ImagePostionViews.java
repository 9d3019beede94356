package com.cylatra.autonews.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of page dots under ImageTurnsView's pictures: one dot per picture, the current one
 * opaque white and the others half transparent.
 */
public class ImagePostionViews extends LinearLayout {

	private static final int DOT_SIZE_DIPS = 6;
	private static final int DOT_MARGIN_DIPS = 3;
	private static final int COLOR_CURRENT = 0xffffffff;
	private static final int COLOR_OTHER = 0x80ffffff;

	public ImagePostionViews(Context context) {
		this(context, null);
	}

	public ImagePostionViews(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * Replaces the dots by count new ones, the first one current.
	 */
	public void initViews(int count) {
		removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		int size = (int) (DOT_SIZE_DIPS * density);
		int margin = (int) (DOT_MARGIN_DIPS * density);
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			ShapeDrawable circle = new ShapeDrawable(new OvalShape());
			dot.setBackgroundDrawable(circle);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(margin, margin, margin, margin);
			addView(dot, lp);
		}
		setCurrent(0);
	}

	public void setCurrent(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			((ShapeDrawable) getChildAt(i).getBackground()).getPaint().setColor(i == index ? COLOR_CURRENT : COLOR_OTHER);
			getChildAt(i).invalidate();
		}
	}
}
