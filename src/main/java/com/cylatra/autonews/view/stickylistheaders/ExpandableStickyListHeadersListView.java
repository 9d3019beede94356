/*
 * Adds one settable AnimationExecutor field to the sticky-header list; both constructors pass
 * straight to the parent, which builds the list and pinned header.
 */
package com.cylatra.autonews.view.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;

import com.cylatra.autonews.ui.Animation.AnimationExecutor;

/**
 * A StickyListHeadersListView that keeps the AnimationExecutor the screens hand it.
 */
public class ExpandableStickyListHeadersListView extends StickyListHeadersListView {

	private AnimationExecutor mAnimExecutor;

	public ExpandableStickyListHeadersListView(Context context) {
		super(context);
	}

	public ExpandableStickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Overwrites any earlier executor without checks, so null is stored as given.
	 */
	public void setAnimExecutor(AnimationExecutor animExecutor) {
		mAnimExecutor = animExecutor;
	}
}
