package com.cylatra.autonews.view.JazzyViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager that animates the change of page with a TransitionEffect. Adapters register each
 * page object by position (setObjectForPosition) so destroyItem can find its view again.
 */
public class JazzyViewPager extends ViewPager {

	/**
	 * Standard: plain sliding. CubeOut: the pages turn like the outer faces of a cube.
	 */
	public enum TransitionEffect {
		Standard, CubeOut
	}

	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		setPageTransformer(false, effect == TransitionEffect.CubeOut ? new CubeOutTransformer() : null);
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}

	/**
	 * The child view of the page object registered for position, or null.
	 */
	public View findViewFromObject(int position) {
		Object o = mObjs.get(Integer.valueOf(position));
		PagerAdapter adapter = getAdapter();
		if (o == null || adapter == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (adapter.isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Each page turns about its edge shared with the neighbour, up to 90 degrees one page away.
	 */
	private static class CubeOutTransformer implements ViewPager.PageTransformer {

		@Override
		public void transformPage(View page, float position) {
			if (position <= -1 || position >= 1) {
				page.setRotationY(0);
				return;
			}
			page.setPivotX(position < 0 ? page.getWidth() : 0);
			page.setPivotY(page.getHeight() * 0.5f);
			page.setRotationY(90f * position);
		}
	}
}
