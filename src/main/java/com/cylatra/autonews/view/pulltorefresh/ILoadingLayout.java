package com.cylatra.autonews.view.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface that allows setting of all View's required in a Loading Layout.
 * 
 */
public interface ILoadingLayout {

	/**
	 * @param label
	 *            Text to display when pulling
	 */
	public void setPullLabel(CharSequence label);

	/**
	 * @param label
	 *            Text to display when refreshing
	 */
	public void setRefreshingLabel(CharSequence label);

	/**
	 * @param label
	 *            Text to display when release
	 */
	public void setReleaseLabel(CharSequence label);

	/**
	 * Set the drawable used in the loading layout. This is usually does not
	 * affect Pull-to-Refresh functionality, and is usually used to change the
	 * drawable shown.
	 * 
	 * @param imageDrawable
	 *            - Drawable to display
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * @param label
	 * 
	 *            Set label to display between refreshes. Set to null to not
	 *            display
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * valid if setTextAppearance(..) is not available (if it is must be called on
	 * each of loading layout individual like header loading layout and footer
	 * loading layout)
	 * 
	 * @param tf to text view
	 */
	public void setTextTypeface(Typeface tf);
	
}
