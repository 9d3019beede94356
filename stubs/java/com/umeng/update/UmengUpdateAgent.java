package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Umeng's update agent (an update service that can't be had here): every check
 * answers that no newer version exists. The answer reaches the listener set at the time of the
 * check, posted on the main looper as a real check's reply would arrive.
 */
public class UmengUpdateAgent {
	/** The status a check answers with: no newer version. */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sListener;

	/**
	 * Back to the defaults: no listener.
	 */
	public static void setDefault() {
		sListener = null;
	}

	/**
	 * Whether a found update pops up a dialog by itself. No update is ever found here, so there is
	 * never a dialog to show.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		answerNoUpdate();
	}

	/**
	 * A check the user asked for; answered like update(Context).
	 */
	public static void forceUpdate(Context context) {
		answerNoUpdate();
	}

	private static void answerNoUpdate() {
		final UmengUpdateListener listener = sListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				listener.onUpdateReturned(STATUS_NO_UPDATE, null);
			}
		});
	}
}
