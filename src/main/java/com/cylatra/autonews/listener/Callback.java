/*
 * Generic callback interface that hands back a typed value together with an untyped extra object.
 */
package com.cylatra.autonews.listener;

public interface Callback<T> {

	public void onCallback(T t, Object obj);
}
