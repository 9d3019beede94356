package com.cylatra.autonews.view.pulltorefresh.internal;

import android.view.View;

/**
 * Simple Interface to allow an Adapter View have it's empty view set internally.
 * 
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls PullToRefreshBase's setEmptyView() method
	 */
	void setEmptyView(View emptyView);

	void setEmptyViewInternal(View emptyView);

}
