/*
 * Listener interface with one method, refrushTab, which takes no arguments and returns nothing.
 */
package com.cylatra.autonews.listener;

public interface FragmentListener {
	
	public void refrushTab();
}
