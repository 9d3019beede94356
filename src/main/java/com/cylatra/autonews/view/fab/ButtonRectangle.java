package com.cylatra.autonews.view.fab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A rectangular {@link FloatButton} for the main screen's tab bar. Its look follows its enabled
 * state: an enabled button is drawn as the layout styles it, a disabled one (the tab bar disables
 * the current tab) on a rectangle filled with the ripple's background colour.
 */
public class ButtonRectangle extends FloatButton {

	private final Paint mFillPaint = new Paint();

	public ButtonRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// setEnabled redraws the view, so the fill follows every change.
		if (!isEnabled()) {
			mFillPaint.setColor(mRippleColorBG);
			canvas.drawRect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight(), mFillPaint);
		}
		super.onDraw(canvas);
	}
}
