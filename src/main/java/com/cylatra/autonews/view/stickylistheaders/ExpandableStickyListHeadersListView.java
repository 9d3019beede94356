package com.cylatra.autonews.view.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cylatra.autonews.ui.Animation.AnimationExecutor;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A StickyListHeadersListView whose sections fold up and open again when their header is tapped.
 * The rows of a folded section are hidden (their headers stay), through the AnimationExecutor when
 * one is set. An OnHeaderClickListener, when set, takes the taps instead.
 */
public class ExpandableStickyListHeadersListView extends StickyListHeadersListView {

	private AnimationExecutor mAnimExecutor;
	private final Set<Long> mCollapsedHeaderIds = new HashSet<Long>();
	/**
	 * Row views the adapter has bound, with the section each shows now.
	 */
	private final Map<View, Long> mItemHeaderIds = new WeakHashMap<View, Long>();

	public ExpandableStickyListHeadersListView(Context context) {
		super(context);
	}

	public ExpandableStickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAnimExecutor(AnimationExecutor animExecutor) {
		mAnimExecutor = animExecutor;
	}

	@Override
	void onItemViewBound(View item, long headerId) {
		mItemHeaderIds.put(item, headerId);
		item.setVisibility(mCollapsedHeaderIds.contains(headerId) ? View.GONE : View.VISIBLE);
	}

	@Override
	void dispatchHeaderClick(View header, int itemPosition, long headerId, boolean currentlySticky) {
		if (mOnHeaderClickListener != null) {
			super.dispatchHeaderClick(header, itemPosition, headerId, currentlySticky);
			return;
		}
		boolean collapse = mCollapsedHeaderIds.add(headerId);
		if (!collapse) {
			mCollapsedHeaderIds.remove(headerId);
		}
		int animType = collapse ? AnimationExecutor.ANIMATION_COLLAPSE : AnimationExecutor.ANIMATION_EXPAND;
		for (Map.Entry<View, Long> entry : mItemHeaderIds.entrySet()) {
			if (entry.getValue() == headerId) {
				animateView(entry.getKey(), animType);
			}
		}
	}

	private void animateView(View target, int animType) {
		boolean visible = target.getVisibility() == View.VISIBLE;
		if (animType == AnimationExecutor.ANIMATION_EXPAND ? visible : !visible) {
			return;
		}
		if (mAnimExecutor != null) {
			mAnimExecutor.executeAnim(target, animType);
		} else {
			target.setVisibility(animType == AnimationExecutor.ANIMATION_EXPAND ? View.VISIBLE : View.GONE);
		}
	}
}
