package com.cylatra.autonews.view.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The spinning arc of MaterialProgressDialog: an orange arc that turns around the centre of the
 * view for as long as it is drawn.
 */
public class ProgressWheel extends View {
	/** Degrees turned per second. */
	private static final float SPIN_SPEED = 270f;
	private static final float ARC_LENGTH = 90f;

	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mCircleBounds = new RectF();
	/** The angle the arc starts at, advanced on every frame. */
	private float mProgress;
	private long mLastTime;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBarPaint.setColor(Color.parseColor("#ff7800"));
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeCap(Paint.Cap.ROUND);
		mBarPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float half = mBarPaint.getStrokeWidth() / 2;
		float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
		mCircleBounds.set(left + half, top + half, left + size - half, top + size - half);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long now = SystemClock.uptimeMillis();
		if (mLastTime != 0) {
			mProgress = (mProgress + SPIN_SPEED * (now - mLastTime) / 1000f) % 360;
		}
		mLastTime = now;
		canvas.drawArc(mCircleBounds, mProgress - 90, ARC_LENGTH, false, mBarPaint);
		invalidate();
	}

	/** Puts the arc back at the top, so the next show starts from there. */
	public void resetCount() {
		mProgress = 0;
		mLastTime = 0;
		invalidate();
	}
}
