package com.cylatra.autonews.view.wheel.widget;

/**
 * Told when the user starts scrolling a {@link WheelView} and when it has come to rest on an item.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
