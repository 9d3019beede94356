package com.umeng.update;

/**
 * Stand-in for Umeng's update-check callback (an update service that can't be had here). The
 * status is 0 when a newer version exists, with its UpdateResponse, and 1 when there is none.
 */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
