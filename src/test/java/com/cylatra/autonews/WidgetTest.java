/*
 * Drives the app's custom widgets (pull-to-refresh list, wheel, date and sex popups, range bar,
 * float button) through the branches other tests leave out, using drags and taps as a user would.
 * Each test builds its widget on one plain activity and, where needed, lays it out at a fixed 480
 * × 800 through show so that drag coordinates are predictable. Tests for widgets that depend on
 * the static DeviceUtil.SCREEN_WIDTH set it from the display first.
 */
package com.cylatra.autonews;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cylatra.autonews.utils.DateUtil;
import com.cylatra.autonews.utils.DeviceUtil;
import com.cylatra.autonews.view.WheelViewDateTimePopWindows;
import com.cylatra.autonews.view.WheelViewSEXPopWindows;
import com.cylatra.autonews.view.fab.FloatButton;
import com.cylatra.autonews.view.pulltorefresh.PullToRefreshListView;
import com.cylatra.autonews.view.rangebar.RangeBar;
import com.cylatra.autonews.view.wheel.widget.WheelView;
import com.cylatra.autonews.view.wheel.widget.adapters.AbstractWheelTextAdapter;

/** The branches of the widgets that no job's test takes, driven as the user drives them. */
public class WidgetTest extends AppTest {

	/**
	 * JUnit makes a new instance per test, so each test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Shows the view 480 pixels wide (its middle at x = 240) and 800 high. */
	private <T extends View> T show(T view) {
		activity.setContentView(view, new ViewGroup.LayoutParams(480, 800));
		// The idle lets layout run so the view has its size before any drag.
		idleFor(100);
		return view;
	}

	@Test
	public void pullRefreshesOnlyPastTheHeaderAndNotDuringARefresh() {
		PullToRefreshListView pull = new PullToRefreshListView(activity);
		pull.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Collections.nCopies(50, "新闻")));
		// A one-element array lets the lambda count.
		int[] refreshes = new int[1];
		pull.setOnRefreshListener(v -> refreshes[0]++);
		show(pull);

		// A 20-pixel pull stays short of the header, so nothing refreshes.
		drag(pull, 240, 100, 240, 120);
		assertEquals(0, refreshes[0]);
		// While refreshing, even a 600-pixel pull must not refresh again.
		pull.setRefreshing();
		drag(pull, 240, 100, 240, 700);
		assertEquals(0, refreshes[0]);
		pull.onRefreshComplete();
		// The idle lets the header finish hiding before the next pull, which refreshes once.
		idleFor(500);
		drag(pull, 240, 100, 240, 700);
		assertEquals(1, refreshes[0]);
	}

	@Test
	public void wheelKeepsItsItemWithinTheListAndReportsEachChange() {
		WheelView wheel = new WheelView(activity, null);
		// Ten items labelled by index, each shown in area_layout's area_name text.
		wheel.setViewAdapter(new AbstractWheelTextAdapter(activity, R.layout.area_layout, 0) {
			{
				setItemTextResource(R.id.area_name);
			}

			@Override
			public int getItemsCount() {
				return 10;
			}

			@Override
			protected CharSequence getItemText(int index) {
				return "省份" + index;
			}
		});
		wheel.setVisibleItems(3);
		List<String> changes = new ArrayList<String>();
		wheel.addChangingListener((w, from, to) -> changes.add(from + ">" + to));
		show(wheel);

		wheel.setCurrentItem(2);
		// One row is 44 dp in pixels, so dragging two rows up moves the wheel from 2 to 4,
		// reported as 2>3 then 3>4.
		int row = Math.round(44 * activity.getResources().getDisplayMetrics().density);
		drag(wheel, 240, 2 * row, 240, 0);
		assertEquals(4, wheel.getCurrentItem());
		// 99 is past the last index and lands on 9, reported as 4>9. Setting 9 again adds no
		// change, which is why the list ends there.
		wheel.setCurrentItem(99);
		assertEquals(9, wheel.getCurrentItem());
		wheel.setCurrentItem(9);
		assertEquals("[0>2, 2>3, 3>4, 4>9]", changes.toString());
	}

	@Test
	public void dateTimePopupTakesNoDateAfterToday() {
		WheelViewDateTimePopWindows pop = new WheelViewDateTimePopWindows(activity);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// A date after today is brought back to today.
		pop.setPrepareData(tomorrow);
		assertEquals(DateUtil.format_ymd(new Date()), pop.formatDateString());
	}

	@Test
	public void sexWheelFlungAndCancelledKeepsTheSexItOpenedWith() {
		// Set first so the popup is built with this display's width rather than what the static
		// last held.
		DeviceUtil.SCREEN_WIDTH = activity.getWindowManager().getDefaultDisplay().getWidth();
		WheelViewSEXPopWindows pop = new WheelViewSEXPopWindows(activity);
		pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		idleFor(100);
		View wheel = pop.getContentView().findViewById(R.id.wheel_sx);
		float x = wheel.getWidth(), y = wheel.getHeight() / 2f;
		// A fling from 90% to 10% of the wheel's width, which the cancel below must undo.
		drag(wheel, x * 0.9f, y, x * 0.1f, y);
		pop.getContentView().findViewById(R.id.btn_cancel).performClick();
		assertEquals(0, pop.getCurSX());
	}

	/** A bar wider than its track (the screen less 20dp, as on a turned screen) starts its thumbs on the prices set. */
	@Test
	public void rangeBarWiderThanItsTrackStartsOnThePricesSet() {
		DeviceUtil.SCREEN_WIDTH = activity.getWindowManager().getDefaultDisplay().getWidth();
		RangeBar range = show(new RangeBar(activity));
		// Low price 5 and high price 18.
		range.setStartPrice(5, 18);
		idleFor(100);
		String[] prices = new String[1];
		range.setOnRangeBarChangeListener((bar, low, high) -> prices[0] = low + "-" + high);
		// The drag runs along the thumbs' row: a fifth of the bar's height plus dimens_9 from its
		// top.
		float y = range.getHeight() / 5f + activity.getResources().getDimensionPixelSize(R.dimen.dimens_9);
		// Moving the high thumb from 18's position to 30's leaves the low price at 5, so the
		// listener reports "5-30".
		drag(range, range.getPos(18), y, range.getPos(30), y);
		assertEquals("5-30", prices[0]);
	}

	@Test
	public void floatButtonSetToClickWithoutTheRippleClicks() {
		FloatButton button = show(new FloatButton(activity, Robolectric.buildAttributeSet().build()));
		// With this off, the click is delivered at the tap instead of after the ripple.
		button.setClickAfterRipple(false);
		int[] clicks = new int[1];
		button.setOnClickListener(v -> clicks[0]++);
		tap(button);
		assertEquals(1, clicks[0]);
	}
}
