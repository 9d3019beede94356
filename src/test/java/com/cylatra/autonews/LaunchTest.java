/*
 * Covers the start screens and the main tab bar under Robolectric. The shared boolean a1 decides
 * whether a start goes to the intro pages or to the server's ad and then the main screen, and the
 * intro's last page sets it to false. Each test builds its activity with Robolectric and follows
 * the activity it starts.
 */
package com.cylatra.autonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.cylatra.autonews.ui.HomeActivity;
import com.cylatra.autonews.ui.MainActivity;
import com.cylatra.autonews.ui.SpalshActivity;
import com.cylatra.autonews.utils.ShareUtil;
import com.cylatra.autonews.view.JazzyViewPager.OutlineContainer;

/** Jobs 1 and 2: the launch screen, the intro pages and the main screen's tabs. */
public class LaunchTest extends AppTest {

	@Test
	public void firstStartGoesToTheIntro() {
		// With no a1 value stored yet, the home screen goes on to the intro.
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertNotNull(follow(SpalshActivity.class));
	}

	@Test
	public void laterStartShowsTheServersAdThenTheMainScreen() {
		// a first start just before: its logo animation still sends 1006, and the 5 s deadline cancels it on its way
		Robolectric.buildActivity(HomeActivity.class).setup();
		// Idling past the 5 s deadline lets the earlier start's pending message run out before the
		// second start.
		idleFor(6000);
		// Setting a1 to false makes the next start a later one.
		ShareUtil.setBoolean("a1", false);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ImageView ad = (ImageView) home.findViewById(R.id.img1);
		// the ad holds for half its 3 s between fading in and out, and no step of the main thread takes that long
		long[] longest = { 0, System.currentTimeMillis() };
		waitUntil("the launch ad to pass", () -> {
			longest[0] = Math.max(longest[0], System.currentTimeMillis() - longest[1]);
			longest[1] = System.currentTimeMillis();
			return home.isFinishing();
		});
		// The ad image had been set before the home screen finished.
		assertNotNull(ad.getDrawable());
		assertTrue(longest[0] < 1500);
		MainActivity main = follow(MainActivity.class);
		// The first tab's button starts disabled, because its tab is the one shown.
		assertFalse(main.findViewById(R.id.main_radio_tab1).isEnabled());
	}

	@Test
	public void lastIntroPageLeadsToTheMainScreen() {
		SpalshActivity intro = Robolectric.buildActivity(SpalshActivity.class).setup().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.jazzy_pager);
		// Jumps to the last intro page and idles so that the page is laid out.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		idleFor(500);
		View last = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// A page may be wrapped in an OutlineContainer, and then the real page is its first
			// child.
			page = page instanceof OutlineContainer ? ((OutlineContainer) page).getChildAt(0) : page;
			// The last child with a click listener is taken as the page to click.
			last = page.hasOnClickListeners() ? page : last;
		}
		assertTrue(last.performClick());
		assertNotNull(follow(MainActivity.class));
		// Leaving the intro stores a1 as false.
		assertFalse(ShareUtil.getBoolean("a1", true));
	}

	@Test
	public void tabButtonSwitchesTheTabAndDisablesItself() {
		// The i7 extra picks the news tab at start.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("i7", MainActivity.TYPE_NEWS)).setup().get();
		View selectCar = main.findViewById(R.id.main_radio_tab2);
		// The tap must switch to TAG_02, disable the tapped button and enable the first one again.
		tap(selectCar);
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		assertEquals(MainActivity.TAG_02, tabs.getCurrentTabTag());
		assertFalse(selectCar.isEnabled());
		assertTrue(main.findViewById(R.id.main_radio_tab1).isEnabled());
	}
}
