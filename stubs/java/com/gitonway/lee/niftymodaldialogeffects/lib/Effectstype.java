package com.gitonway.lee.niftymodaldialogeffects.lib;

/**
 * Stand-in for the NiftyDialogEffects effect types (a dialog-effects library that can't be had
 * here): the two effects the app plays, each run by EffectsUtils.
 */
public enum Effectstype {
	/** A quick left-right shake that ends where it began. */
	Shake,
	/** Slides in from the right while fading in. */
	Slideright
}
