package com.cylatra.autonews.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll offset, and the start and end of each touch gesture, to
 * ObservableScrollViewCallbacks.
 */
public class ObservableScrollView extends ScrollView implements Scrollable {

	private ObservableScrollViewCallbacks mCallbacks;
	private int mPrevScrollY;
	private int mScrollY;
	private ScrollState mScrollState = ScrollState.STOP;
	/**
	 * True from a touch down until the first scroll it causes.
	 */
	private boolean mFirstScroll;
	private boolean mDragging;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setScrollViewCallbacks(ObservableScrollViewCallbacks scrollViewCallbacks) {
		mCallbacks = scrollViewCallbacks;
	}

	@Override
	public void scrollVerticallyTo(int y) {
		scrollTo(0, y);
	}

	@Override
	public int getCurrentScrollY() {
		return mScrollY;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		mScrollY = t;
		if (mCallbacks != null) {
			mCallbacks.onScrollChanged(t, mFirstScroll, mDragging);
		}
		mFirstScroll = false;
		// UP: the content moved up (scrolled further down the page).
		if (mPrevScrollY < t) {
			mScrollState = ScrollState.UP;
		} else if (t < mPrevScrollY) {
			mScrollState = ScrollState.DOWN;
		}
		mPrevScrollY = t;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mFirstScroll = true;
			mDragging = true;
			mScrollState = ScrollState.STOP;
			if (mCallbacks != null) {
				mCallbacks.onDownMotionEvent();
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			if (mCallbacks != null) {
				mCallbacks.onUpOrCancelMotionEvent(mScrollState);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
