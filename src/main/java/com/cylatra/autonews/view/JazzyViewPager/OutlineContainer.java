package com.cylatra.autonews.view.JazzyViewPager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A page wrapper for JazzyViewPager: a FrameLayout holding the page view as its first child, with
 * a thin white outline drawn around it.
 */
public class OutlineContainer extends FrameLayout {

	private final Paint mOutlinePaint = new Paint();

	public OutlineContainer(Context context) {
		this(context, null);
	}

	public OutlineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mOutlinePaint.setAntiAlias(true);
		mOutlinePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
		mOutlinePaint.setColor(Color.WHITE);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float inset = mOutlinePaint.getStrokeWidth() / 2;
		canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mOutlinePaint);
	}
}
