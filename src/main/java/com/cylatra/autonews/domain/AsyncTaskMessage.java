/*
 * Mutable holder pairing two int codes with an error string and a result string.
 */
package com.cylatra.autonews.domain;

public class AsyncTaskMessage {
	public int what = 0;
	public int requestCode;
	public String error;
	public String result;

}
