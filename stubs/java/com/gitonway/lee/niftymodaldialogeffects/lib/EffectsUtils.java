package com.gitonway.lee.niftymodaldialogeffects.lib;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Stand-in for the NiftyDialogEffects animations (a dialog-effects library that can't be had
 * here): plays each effect as a plain property animation of the view.
 */
public class EffectsUtils {
	private static final int DEFAULT_DURATION = 500;

	public static void start(View view, Effectstype type) {
		start(view, type, DEFAULT_DURATION);
	}

	public static void start(View view, Effectstype type, int duration) {
		float dp = view.getResources().getDisplayMetrics().density;
		switch (type) {
		case Shake:
			ObjectAnimator shake = ObjectAnimator.ofFloat(view, "translationX", 0, 25 * dp, -25 * dp,
					25 * dp, -25 * dp, 15 * dp, -15 * dp, 6 * dp, -6 * dp, 0);
			shake.setDuration(duration);
			shake.start();
			break;
		case Slideright:
			// The view may not be laid out yet (a dialog's content in onShow), so it slides in
			// from the screen's right edge.
			float from = view.getResources().getDisplayMetrics().widthPixels;
			AnimatorSet slide = new AnimatorSet();
			slide.playTogether(ObjectAnimator.ofFloat(view, "translationX", from, 0),
					ObjectAnimator.ofFloat(view, "alpha", 0, 1));
			slide.setDuration(duration);
			slide.start();
			break;
		}
	}
}
