package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics agent (a reporting service that can't be had here): it records
 * nothing, so every call returns at once.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onKillProcess(Context context) {
	}
}
