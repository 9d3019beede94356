package com.umeng.update;

/**
 * Stand-in for Umeng's update-check callback (an update service that can't be had here). The
 * status is 0 when a newer version exists and 1 when there is none; this stand-in only ever
 * answers 1.
 */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
