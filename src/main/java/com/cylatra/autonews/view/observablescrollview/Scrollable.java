/*
 * Contract for views that take scroll callbacks, scroll to Y and report current Y.
 */
package com.cylatra.autonews.view.observablescrollview;

public interface Scrollable {

	public void setScrollViewCallbacks(
			ObservableScrollViewCallbacks scrollViewCallbacks);

	public void scrollVerticallyTo(int y);

	public int getCurrentScrollY();
}
