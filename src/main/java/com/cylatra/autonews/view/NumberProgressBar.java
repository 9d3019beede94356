package com.cylatra.autonews.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A flat progress bar of 0 to 100: the done part in colour, the rest in grey, and between them
 * the progress as "NN%" unless the text is switched off. incrementProgressTo moves the bar to a
 * value one step at a time.
 */
public class NumberProgressBar extends View {

	public enum ProgressTextVisibility {
		Visible, Invisible
	}

	private static final int MAX = 100;

	/** Time between two steps of incrementProgressTo, in ms. */
	private static final int STEP_DELAY = 15;

	private int progress;

	/** Where incrementProgressTo is heading. */
	private int target;

	private boolean textVisible = true;

	private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final float reachedHeight;

	private final float unreachedHeight;

	/** Gap on each side of the text. */
	private final float textOffset;

	private final Runnable stepper = new Runnable() {
		@Override
		public void run() {
			progress += progress < target ? 1 : -1;
			invalidate();
			if (progress != target) {
				postDelayed(this, STEP_DELAY);
			}
		}
	};

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		reachedHeight = dp(3);
		unreachedHeight = dp(1.5f);
		textOffset = dp(3);
		reachedPaint.setColor(0xFFFFB400);
		unreachedPaint.setColor(0xFFCCCCCC);
		textPaint.setColor(0xFFFFB400);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				getResources().getDisplayMetrics()));
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * Shows progress (kept within 0..100) at once, stopping any running incrementProgressTo.
	 */
	public void setProgress(int progress) {
		removeCallbacks(stepper);
		this.progress = Math.max(0, Math.min(progress, MAX));
		target = this.progress;
		invalidate();
	}

	/**
	 * Moves the bar from its current value to the given one (kept within 0..100) a step at a time.
	 */
	public void incrementProgressTo(int to) {
		removeCallbacks(stepper);
		target = Math.max(0, Math.min(to, MAX));
		if (target != progress) {
			post(stepper);
		}
	}

	public void setProgressTextVisibility(ProgressTextVisibility visibility) {
		textVisible = visibility == ProgressTextVisibility.Visible;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float content = Math.max(reachedHeight, textPaint.descent() - textPaint.ascent());
		int height = (int) Math.ceil(content) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		String text = progress + "%";
		float textWidth = textVisible ? textPaint.measureText(text) + 2 * textOffset : 0;
		float reachedEnd = left + (right - left - textWidth) * progress / MAX;
		if (progress > 0) {
			canvas.drawRect(left, centerY - reachedHeight / 2, reachedEnd, centerY + reachedHeight / 2, reachedPaint);
		}
		if (textVisible) {
			canvas.drawText(text, reachedEnd + textOffset,
					centerY - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		}
		float unreachedStart = reachedEnd + textWidth;
		if (unreachedStart < right) {
			canvas.drawRect(unreachedStart, centerY - unreachedHeight / 2, right, centerY + unreachedHeight / 2,
					unreachedPaint);
		}
	}
}
