package com.cylatra.autonews;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host fixes (robolectric.properties names them): MainActivity is an ActivityGroup whose TabHost starts each tab's
 * activity through LocalActivityManager, as a phone does. Robolectric's own TabHost and ActivityGroup shadows only
 * record tabs, so these put the real framework code back, and answer the one question that Android 15's
 * ActivityThread asks before such a launch and that Robolectric's package manager can't.
 */
public class HostShadows {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SdkSandboxActivityAuthority {

		/** An app's own activity is never an SDK-sandbox activity. */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
