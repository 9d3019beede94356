package com.cylatra.autonews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * Support DrawerLayout whose drawers may come closer to the far edge than its fixed 64dp: with
 * setMinDrawerMargin(0) a drawer can cover the whole width.
 */
public class DrawerLayout extends android.support.v4.widget.DrawerLayout {

	/**
	 * Negative until set: the support class's own margin applies.
	 */
	private int mMinDrawerMargin = -1;

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The least room, in pixels, a drawer leaves free at the other side.
	 */
	public void setMinDrawerMargin(int minDrawerMargin) {
		mMinDrawerMargin = minDrawerMargin;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mMinDrawerMargin < 0) {
			return;
		}
		// Measures the drawers again with this margin; layout places them by their measured width.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int gravity = Gravity.getAbsoluteGravity(lp.gravity, getLayoutDirection());
			if (child.getVisibility() == GONE || (gravity & (Gravity.LEFT | Gravity.RIGHT)) == 0) {
				continue;
			}
			child.measure(getChildMeasureSpec(widthMeasureSpec, mMinDrawerMargin + lp.leftMargin + lp.rightMargin, lp.width),
					getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height));
		}
	}
}
