/*
 * Callbacks for scroll offset changes, touch down, and touch up or cancel with a ScrollState.
 */
package com.cylatra.autonews.view.observablescrollview;

public interface ObservableScrollViewCallbacks {
	public void onScrollChanged(int scrollY, boolean first, boolean dragging);

	public void onDownMotionEvent();

	public void onUpOrCancelMotionEvent(ScrollState scrollState);
}
