/*
 * Draws a progress ring in the largest square that fits centred inside the padding. The grey full
 * circle goes down first, then the coloured arc over it. Both use the same stroke, so the arc
 * covers the circle exactly. setProgress clamps the value and redraws.
 */
package com.cylatra.autonews.view.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring that shows a progress of 0 to 100: a grey full circle with the done part drawn over it
 * clockwise from the top.
 */
public class DonutProgress extends View {

	private static final int MAX = 100;

	private int progress;

	private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF ring = new RectF();

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both paints share this 4dp stroke, and onDraw insets the ring by half of it.
		float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				getResources().getDisplayMetrics());
		finishedPaint.setStyle(Paint.Style.STROKE);
		finishedPaint.setStrokeWidth(stroke);
		finishedPaint.setColor(0xFFFFB400);
		unfinishedPaint.setStyle(Paint.Style.STROKE);
		unfinishedPaint.setStrokeWidth(stroke);
		unfinishedPaint.setColor(0xFFDDDDDD);
	}

	/**
	 * Kept within 0..100.
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, MAX));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = finishedPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		// Centres the square in the free space. For example, a 100x60 view with no padding gives
		// size 60, left 20 and top 0. With an 8px stroke the ring runs from 24,4 to 76,56, so the
		// stroke stays inside the view.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		ring.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawOval(ring, unfinishedPaint);
		// The start angle -90 is the top, and the sweep is 3.6 degrees per step, so progress 25
		// sweeps 90 degrees.
		canvas.drawArc(ring, -90, 360f * progress / MAX, false, finishedPaint);
	}
}
