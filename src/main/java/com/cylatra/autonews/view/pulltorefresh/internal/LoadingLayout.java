/*
 * Wraps a CustomLoadingLayout as the pull-to-refresh header view and forwards size queries, touch
 * events and the refresh trigger to it, with two flags gating that forwarding. Once refreshing()
 * is called, setMotionEvent stops passing events on. Once onPull is called, toRefresh no longer
 * starts the inner view's refresh. reset() clears both flags, and the label, drawable and typeface
 * setters required by ILoadingLayout have no effect here.
 */
package com.cylatra.autonews.view.pulltorefresh.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.cylatra.autonews.view.pulltorefresh.ILoadingLayout;

@SuppressLint("ViewConstructor")
public class LoadingLayout extends RelativeLayout implements ILoadingLayout {

	static final String LOG_TAG = "PullToRefresh-LoadingLayout";

	static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

	private CustomLoadingLayout mLoagingView;
	private boolean mRefreshing;
	private boolean mOnPull;

	public LoadingLayout(Context context) {
		super(context);

		// A fully transparent background, so only the inner view shows.
		setBackgroundColor(Color.parseColor("#00000000"));
		mLoagingView = new CustomLoadingLayout(context);
		addView(mLoagingView);
		reset();
	}

	/**
	 * Layout params must already exist, so the view has to have been added to a parent before this
	 * is called.
	 */
	public final void setHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		requestLayout();
	}

	public int getEndHeight() {
		return (int) mLoagingView.getEndHeight();
	}

	public final void setWidth(int width) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		requestLayout();
	}

	public void setEndScroll() {
		mLoagingView.setEndScroll();
	}

	/**
	 * Returns the same value as getEndHeight(), truncated from the inner view's float to int.
	 */
	public final int getContentSize() {
		return (int) mLoagingView.getEndHeight();
	}

	public final void onPull(float scaleOfLayout) {
		mOnPull = true;
	}

	public final void setMotionEvent(MotionEvent event) {
		if (mRefreshing) {
			return;
		}
		mLoagingView.setMotionEvent(event);
	}

	public final void pullToRefresh() {
	}

	public void toRefresh() {
		// Skipped after onPull until the next reset(), so a pull in progress does not start the
		// inner refresh.
		if (mOnPull) {
			return;
		}
		mLoagingView.toRefresh();
	}

	public final void releaseToRefresh() {
	}

	public final void refreshing() {
		mRefreshing = true;
	}

	public final void reset() {
		mRefreshing = false;
		mOnPull = false;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {

	}

	@Override
	public final void setLoadingDrawable(Drawable imageDrawable) {

	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {

	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {

	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {

	}

	@Override
	public void setTextTypeface(Typeface tf) {
	}

	public void hideAllViews() {
	}

	public void showInvisibleViews() {
	}

}
