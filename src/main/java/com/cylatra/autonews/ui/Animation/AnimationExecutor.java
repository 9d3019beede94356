package com.cylatra.autonews.ui.Animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

/**
 * Folds a list row away or opens it again by animating its height, for
 * ExpandableStickyListHeadersListView.
 */
public class AnimationExecutor {

	public static final int ANIMATION_EXPAND = 0, ANIMATION_COLLAPSE = 1;

	private static final long DURATION_MS = 200;

	/**
	 * Expand shows target and grows it from 0 to its full height; collapse shrinks it to 0 and
	 * then hides it. Its own layout height is put back at the end.
	 */
	public void executeAnim(final View target, final int animType) {
		final ViewGroup.LayoutParams lp = target.getLayoutParams();
		final int layoutHeight = lp.height;
		int fullHeight;
		if (animType == ANIMATION_EXPAND) {
			target.measure(MeasureSpec.makeMeasureSpec(target.getWidth(), MeasureSpec.EXACTLY),
					layoutHeight >= 0 ? MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY)
							: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			fullHeight = target.getMeasuredHeight();
			lp.height = 0;
			target.setVisibility(View.VISIBLE);
		} else {
			fullHeight = target.getHeight();
		}
		ValueAnimator animator = animType == ANIMATION_EXPAND ? ValueAnimator.ofInt(0, fullHeight)
				: ValueAnimator.ofInt(fullHeight, 0);
		animator.setDuration(DURATION_MS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.height = (Integer) animation.getAnimatedValue();
				target.requestLayout();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				if (animType == ANIMATION_COLLAPSE) {
					target.setVisibility(View.GONE);
				}
				lp.height = layoutHeight;
				target.requestLayout();
			}
		});
		animator.start();
	}
}
