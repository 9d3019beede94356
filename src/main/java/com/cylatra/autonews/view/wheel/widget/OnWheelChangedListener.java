package com.cylatra.autonews.view.wheel.widget;

/**
 * Told when a {@link WheelView}'s current item changes, by scrolling or by setCurrentItem.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
