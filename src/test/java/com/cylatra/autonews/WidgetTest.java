package com.cylatra.autonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.ui.Animation.AnimationExecutor;
import com.cylatra.autonews.ui.SpalshActivity;
import com.cylatra.autonews.ui.adapter.BrandModel_expand_Adaptor;
import com.cylatra.autonews.utils.DateUtil;
import com.cylatra.autonews.view.JazzyViewPager.JazzyViewPager;
import com.cylatra.autonews.view.QuickAlphabeticBar;
import com.cylatra.autonews.view.WheelViewDateTimePopWindows;
import com.cylatra.autonews.view.pulltorefresh.PullToRefreshListView;
import com.cylatra.autonews.view.stickylistheaders.ExpandableStickyListHeadersListView;
import com.cylatra.autonews.view.wheel.widget.WheelView;
import com.cylatra.autonews.view.wheel.widget.adapters.AbstractWheelTextAdapter;

/** Issues 7 and 8: the widgets the car choosing screens rest on, driven as the user drives them. */
public class WidgetTest extends AppTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private <T extends View> T show(T view) {
		activity.setContentView(view, new ViewGroup.LayoutParams(480, 800));
		idleFor(100);
		return view;
	}

	/** A drag from y0 to y1 in the middle of the view, slow enough not to fling. */
	private static void drag(View view, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 400, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y1, 0));
		idleFor(500);
	}

	/** The grouped model list of the brand screens: 10 rows each of sections A, B and C. */
	private ExpandableStickyListHeadersListView brandList() {
		List<BrandModel> models = new ArrayList<BrandModel>();
		for (int i = 0; i < 30; i++) {
			BrandModel m = new BrandModel();
			m.setInitial(String.valueOf((char) ('A' + i / 10)));
			m.setName("车系" + i);
			m.setCover("http://img.autonews.example/img/m" + i);
			models.add(m);
		}
		BrandModel_expand_Adaptor adapter = new BrandModel_expand_Adaptor(activity, "FragmentBrand");
		adapter.setModels(models);
		ExpandableStickyListHeadersListView list = new ExpandableStickyListHeadersListView(activity);
		list.setAnimExecutor(new AnimationExecutor());
		list.setAdapter(adapter);
		return list;
	}

	private static ViewGroup row(ListView rows, int position) {
		return (ViewGroup) rows.getChildAt(position - rows.getFirstVisiblePosition());
	}

	@Test
	public void stickyHeaderShowsTheTopSectionAndAHeaderTapFoldsItsSection() {
		ExpandableStickyListHeadersListView list = show(brandList());
		ListView rows = (ListView) list.getChildAt(0);
		assertEquals("A", ((TextView) row(rows, 0).getChildAt(1).findViewById(R.id.textview)).getText().toString());
		assertEquals(1, row(rows, 1).getChildCount());

		list.setSelection(12);
		idleFor(100);
		assertEquals(12, list.getFirstVisiblePosition());
		assertEquals("B", ((TextView) list.getChildAt(1).findViewById(R.id.textview)).getText().toString());

		list.setSelection(0);
		idleFor(100);
		View headerA = row(rows, 0).getChildAt(1);
		headerA.performClick();
		idleFor(500);
		assertEquals(View.GONE, row(rows, 1).getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, row(rows, 10).getChildAt(0).getVisibility());
		headerA.performClick();
		idleFor(500);
		assertEquals(View.VISIBLE, row(rows, 1).getChildAt(0).getVisibility());
	}

	@Test
	public void letterBarTouchShowsTheLetterAndMovesTheList() {
		ExpandableStickyListHeadersListView list = brandList();
		QuickAlphabeticBar bar = new QuickAlphabeticBar(activity, null);
		Button letter = new Button(activity);
		FrameLayout root = new FrameLayout(activity);
		root.addView(list);
		root.addView(bar, new FrameLayout.LayoutParams(40, 300));
		root.addView(letter);
		show(root);
		bar.init(letter);
		bar.setListView(list);
		HashMap<String, Integer> indexer = new HashMap<String, Integer>();
		indexer.put("C", 20);
		indexer.put("A", 0);
		indexer.put("B", 10);
		bar.setAlphaIndexer(indexer);

		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 150, 0));
		idleFor(100);
		assertEquals("B", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		assertEquals(10, list.getFirstVisiblePosition());
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 20, 290, 0));
		idleFor(100);
		assertEquals("C", letter.getText().toString());
		assertEquals(20, list.getFirstVisiblePosition());
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 20, 290, 0));
		assertEquals(View.GONE, letter.getVisibility());
	}

	@Test
	public void pullRefreshesOnlyPastTheHeaderAndNotDuringARefreshAndTheEndAsksForMore() {
		PullToRefreshListView pull = new PullToRefreshListView(activity);
		pull.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Collections.nCopies(50, "新闻")));
		int[] refreshes = new int[1], ends = new int[1];
		pull.setOnRefreshListener(v -> refreshes[0]++);
		pull.setOnLastItemVisibleListener(() -> ends[0]++);
		show(pull);

		drag(pull, 100, 120);
		assertEquals(0, refreshes[0]);
		pull.setRefreshing();
		drag(pull, 100, 700);
		assertEquals(0, refreshes[0]);
		pull.onRefreshComplete();
		idleFor(500);
		drag(pull, 100, 700);
		assertEquals(1, refreshes[0]);
		pull.onRefreshComplete();
		idleFor(500);

		ListView list = pull.getRefreshableView();
		list.smoothScrollToPosition(10);
		idleFor(1500);
		assertEquals(0, ends[0]);
		list.smoothScrollToPosition(49);
		idleFor(1500);
		assertEquals(1, ends[0]);
	}

	@Test
	public void introPagerFindsEachPageByItsPositionAndDropsTheOldOnes() {
		SpalshActivity intro = Robolectric.buildActivity(SpalshActivity.class).setup().get();
		JazzyViewPager pager = (JazzyViewPager) intro.findViewById(R.id.jazzy_pager);
		View first = pager.findViewFromObject(0);
		assertSame(pager, first.getParent());
		for (int page = 1; page <= 4; page++) {
			pager.setCurrentItem(page);
			idleFor(500);
		}
		assertSame(pager, pager.findViewFromObject(4).getParent());
		assertNull(pager.findViewFromObject(0));
		assertNull(first.getParent());
		assertEquals(2, pager.getChildCount());
	}

	@Test
	public void wheelKeepsItsItemWithinTheListAndReportsEachChange() {
		WheelView wheel = new WheelView(activity, null);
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
		int row = Math.round(44 * activity.getResources().getDisplayMetrics().density);
		drag(wheel, 2 * row, 0);
		assertEquals(4, wheel.getCurrentItem());
		wheel.setCurrentItem(99);
		assertEquals(9, wheel.getCurrentItem());
		wheel.setCurrentItem(9);
		assertEquals("[0>2, 2>3, 3>4, 4>9]", changes.toString());
	}

	@Test
	public void dateTimePopupGivesThePreparedAndTheChosenDate() {
		WheelViewDateTimePopWindows pop = new WheelViewDateTimePopWindows(activity);
		Calendar birthday = Calendar.getInstance();
		birthday.setTime(DateUtil.parse_ymd("1990-05-12"));
		birthday.set(Calendar.HOUR_OF_DAY, 8);
		pop.setPrepareData(birthday);
		assertEquals("1990-05-12", pop.formatDateString());
		assertEquals("08:00", pop.formatTimeString());

		((DatePicker) pop.getContentView().findViewById(R.id.datetime_date)).updateDate(2000, 0, 31);
		assertEquals("2000-01-31 08:00", pop.formatDateString() + " " + pop.formatTimeString());

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		pop.setPrepareData(tomorrow);
		assertEquals(DateUtil.format_ymd(new Date()), pop.formatDateString());
	}
}
