package com.cylatra.autonews.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that, dragged past its first or last page, lets the pages follow the finger at
 * half speed (up to a quarter of its width) and springs them back on release, instead of the
 * edge glow.
 */
public class BounceBackViewPager extends ViewPager {

	private static final float OVERSCROLL_RESISTANCE = 0.5f;
	private static final long BOUNCE_BACK_DURATION_MS = 200;

	/**
	 * Finger x where the drag went past the edge; NaN while not over the edge.
	 */
	private float mOverscrollStartX = Float.NaN;
	/**
	 * How far the pages are drawn shifted, positive past the first page.
	 */
	private float mOverscroll;
	private ValueAnimator mBounceBack;

	public BounceBackViewPager(Context context) {
		this(context, null);
	}

	public BounceBackViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getAdapter() == null || getAdapter().getCount() == 0) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mBounceBack != null) {
				mBounceBack.cancel();
			}
			setOverscroll(0);
			mOverscrollStartX = Float.NaN;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Float.isNaN(mOverscrollStartX)) {
				boolean handled = super.onTouchEvent(ev);
				if (isAtStart() || isAtEnd()) {
					if (mBounceBack != null) {
						mBounceBack.cancel();
					}
					mOverscrollStartX = ev.getX();
				}
				return handled;
			}
			float overscroll = (ev.getX() - mOverscrollStartX) * OVERSCROLL_RESISTANCE;
			// Going back over the edge hands the drag back to the pager, which last saw the finger
			// at mOverscrollStartX, where it is again now.
			if (isAtStart() && overscroll > 0 || isAtEnd() && overscroll < 0) {
				float max = getWidth() / 4f;
				setOverscroll(Math.max(-max, Math.min(max, overscroll)));
				return true;
			}
			setOverscroll(0);
			mOverscrollStartX = Float.NaN;
			return super.onTouchEvent(ev);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mOverscrollStartX = Float.NaN;
			bounceBack();
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtStart() {
		return getCurrentItem() == 0 && getScrollX() <= 0;
	}

	private boolean isAtEnd() {
		int last = getAdapter().getCount() - 1;
		// Allows a pixel of rounding in the pager's page offsets.
		return getCurrentItem() == last && getScrollX() >= last * (getWidth() + getPageMargin()) - 1;
	}

	private void setOverscroll(float overscroll) {
		mOverscroll = overscroll;
		invalidate();
	}

	private void bounceBack() {
		if (mOverscroll == 0) {
			return;
		}
		mBounceBack = ValueAnimator.ofFloat(mOverscroll, 0);
		mBounceBack.setDuration(BOUNCE_BACK_DURATION_MS);
		mBounceBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOverscroll((Float) animation.getAnimatedValue());
			}
		});
		mBounceBack.start();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mOverscroll == 0) {
			super.dispatchDraw(canvas);
			return;
		}
		canvas.save();
		canvas.translate(mOverscroll, 0);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
