/*
 * Drives the app from a launcher-style start through the intro pager to the main screen and each
 * of its tabs, saving a PNG of the window at each stop. It relies on AppTest's helpers: follow
 * waits for the next started activity of a class and builds it, idleFor advances the main looper's
 * clock, and tap sends a touch. The numbered names sort in the order the screens are reached.
 */
package com.cylatra.autonews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cylatra.autonews.ui.HomeActivity;
import com.cylatra.autonews.ui.MainActivity;
import com.cylatra.autonews.ui.SpalshActivity;
import com.cylatra.autonews.view.JazzyViewPager.OutlineContainer;

/**
 * The start (not a test; run it with {@code mvn -q test -Dtest=AppLauncher}): the local server up, HomeActivity
 * launched as the launcher would, the first start followed through the intro to the main screen, each tab clicked,
 * and a PNG of every screen reached written to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTest {
	private final File dir = new File("target/screens");

	@Test
	public void launch() throws IOException {
		// The directory has to exist before shot opens a FileOutputStream in it, or each write
		// would fail.
		dir.mkdirs();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
		shot(home, "1-home");
		SpalshActivity intro = follow(SpalshActivity.class);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.jazzy_pager);
		// Jumps to the last page, at index count - 1.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		idleFor(1000);
		shot(intro, "2-intro-last-page");
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// A page may be wrapped in an OutlineContainer, and then the real page is its first
			// child.
			page = page instanceof OutlineContainer ? ((OutlineContainer) page).getChildAt(0) : page;
			// Only pages with a click listener are clicked.
			if (page.hasOnClickListeners()) {
				page.performClick();
			}
		}
		MainActivity main = follow(MainActivity.class);
		// The ids and names are paired by index. Tab 1 comes last, so the final shot returns to
		// the news tab.
		int[] tabs = { R.id.main_radio_tab2, R.id.main_radio_tab3, R.id.main_radio_tab1 };
		String[] names = { "4-tab-select-car", "5-tab-account", "6-tab-news" };
		idleFor(3000);
		shot(main, "3-main-news");
		for (int i = 0; i < tabs.length; i++) {
			tap(main.findViewById(tabs[i]));
			idleFor(3000);
			shot(main, names[i]);
		}
	}

	private void shot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// Uses the decor view's laid-out size, so the screen must already be set up and idled.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getPath());
	}
}
