package com.cylatra.autonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cylatra.autonews.domain.Brand;
import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.ui.selectcar.SlidingMenuAboveSelectCar;
import com.cylatra.autonews.ui.selectcar.brand.BrandModelsActivity;
import com.cylatra.autonews.ui.selectcar.brand.FragmentBrand;
import com.cylatra.autonews.ui.selectcar.brand.FragmentModelActivity;
import com.cylatra.autonews.ui.selectcar.fast.BrandModelsFastActivity;
import com.cylatra.autonews.ui.selectcar.fast.FragmentFast;
import com.cylatra.autonews.ui.selectcar.interest.FragmentInterest;
import com.cylatra.autonews.ui.selectcar.interest.InterestBZActivity;
import com.cylatra.autonews.view.rangebar.RangeBar;

/** Jobs 7 and 8: choosing a car by brand, by price and type, and by interest, from the select-car tab. */
public class ChooseCarTest extends AppTest {

	/** The tab's page of the given type, after a click on its title. */
	private static <T extends Fragment> View page(SlidingMenuAboveSelectCar tab, Class<T> type, String title) {
		withText(tab.findViewById(R.id.tabstrip), title).performClick();
		waitUntil(title, () -> tab.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
		return tab.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
	}

	/** The text of one view of each of the list's rows, as they show when scrolled to. */
	private static String rows(ListView list, int id) {
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.append(i == 0 ? "" : ",").append(text(adapter.getView(i, null, list), id));
		}
		return rows.toString();
	}

	/** The requests the screens send while this runs, held back (AsyncTask's executor) and returned unsent. */
	private static List<Runnable> held(Runnable taps) {
		List<Runnable> requests = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		taps.run();
		ShadowPausedAsyncTask.overrideExecutor(null);
		return requests;
	}

	/** A held request sent, its reply handed back to the screen. */
	private static void send(Runnable request) {
		Thread sending = new Thread(request);
		sending.start();
		try {
			sending.join();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		idleFor(100);
	}

	private static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void aBrandsModelsComeFromTheServerAndOpen() {
		SlidingMenuAboveSelectCar tab = selectCarTab();
		View brands = page(tab, FragmentBrand.class, "品牌选车");
		ListView list = (ListView) ((ViewGroup) brands.findViewById(R.id.listview)).getChildAt(0);
		waitUntil("the brands", () -> list.getAdapter().getCount() == 13);
		// The letter bar lists 热 A B C D F J R X: a touch on B moves the list to 宝马.
		View bar = brands.findViewById(R.id.fast_scroller);
		touch(bar, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 2.5f / 9);
		touch(bar, MotionEvent.ACTION_UP, 1, bar.getHeight() * 2.5f / 9);
		idleFor(100);
		assertEquals(2, list.getFirstVisiblePosition());

		View honda = list.getChildAt(2);
		assertEquals("本田", text(honda, R.id.textview));
		// 奔驰 tapped, then 本田 before 奔驰's models come: 奔驰's reply, the first to come, shows nothing.
		List<Runnable> requests = held(() -> {
			list.performItemClick(list.getChildAt(1), 3, 0);
			list.performItemClick(honda, 4, 0);
		});
		send(requests.get(0));
		assertEquals(View.GONE, tab.findViewById(R.id.hide_list).getVisibility());
		send(requests.get(1));
		ListView models = (ListView) ((ViewGroup) tab.findViewById(R.id.hide_list)).getChildAt(0);
		waitUntil("the models in the drawer", () -> models.getAdapter().getCount() == 3);
		idleFor(100);
		// Grouped by maker: 广汽本田 雅阁, then 东风本田 思域 and CR-V.
		View civic = models.getChildAt(1);
		assertEquals("东风本田 思域 ￥11.99-14.89", text(civic, R.id.textview) + " " + text(civic, R.id.title) + " "
				+ text(civic, R.id.socre));
		((ViewGroup) civic).getChildAt(0).performClick();
		Intent open = nextStarted();
		assertEquals(FragmentModelActivity.class.getName(), open.getComponent().getClassName());
		BrandModel model = (BrandModel) open.getSerializableExtra("i1");
		assertEquals("402 思域", model.getId() + " " + model.getName());
	}

	/** The flat list of a brand's models: nothing in the app starts it, so the test does, as BrandAdaptor would. */
	@Test
	public void aBrandsModelsScreenListsThemFlat() {
		Brand honda = new Brand();
		honda.setId("4");
		honda.setName("本田");
		BrandModelsActivity screen = Robolectric.buildActivity(BrandModelsActivity.class,
				new Intent().putExtra("i1", honda)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		waitUntil("the models", () -> list.getAdapter().getCount() == 3);
		View civic = list.getAdapter().getView(1, null, list);
		assertEquals("思域 ￥11.99-14.89 在售2款", text(civic, R.id.title) + " " + text(civic, R.id.privace) + " "
				+ text(civic, R.id.socre));
	}

	@Test
	public void aPriceRangeGivesItsCountAndOnlyModelsInItAndResetGoesBack() {
		View page = page(selectCarTab(), FragmentFast.class, "快速选车");
		// The first count: 5-18万 and 三厢车, the level chosen at first.
		waitUntil("the first count", () -> text(page, R.id.count).equals("共8个车系，13款车型"));
		assertEquals("5-18万", text(page, R.id.tvPriceRange));

		// Each thumb dragged from its mark to another reads the mark it stands on; the other keeps its price.
		RangeBar range = (RangeBar) page.findViewById(R.id.rangebar);
		float y = range.getHeight() / 5f + RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.dimens_9);
		drag(range, range.getPos(18), y, range.getPos(30), y);
		assertEquals("5-30万", text(page, R.id.tvPriceRange));
		drag(range, range.getPos(5), y, range.getPos(10), y);
		assertEquals("10-30万", text(page, R.id.tvPriceRange));
		waitUntil("the new count", () -> page.findViewById(R.id.lay_right).isEnabled());
		assertNotEquals("共8个车系，13款车型", text(page, R.id.count));
		String count = text(page, R.id.count);

		tap(page.findViewById(R.id.lay_right));
		BrandModelsFastActivity found = follow(BrandModelsFastActivity.class);
		ListView list = (ListView) found.findViewById(R.id.listview);
		waitUntil("the models", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		String[] prices = rows(list, R.id.privace).split(",");
		assertEquals(count, "共" + prices.length + "个车系，" + text(found, R.id.textcarnum) + "款车型");
		for (String price : prices) {
			String[] bounds = price.substring(1).split("-");
			assertTrue(price, Double.parseDouble(bounds[0]) <= 30 && Double.parseDouble(bounds[1]) >= 10);
		}

		// 重置 asks for the first screen's range again.
		tap(page.findViewById(R.id.lay_left));
		assertEquals("5-18万", text(page, R.id.tvPriceRange));
		assertEquals("共8个车系，13款车型", text(page, R.id.count));
	}

	/** The list for any price and type, as 快速选车 opens it: the bottom reached twice before the next page comes adds it once. */
	@Test
	public void theNextPageComesOnceThoughTheBottomIsReachedTwice() {
		BrandModelsFastActivity found = Robolectric.buildActivity(BrandModelsFastActivity.class, new Intent()
				.putExtra("i1", "0-9999").putExtra("i9", "").putExtra("i10", "").putExtra("i11", "24").putExtra("i12", "34")
				.putExtra("i13", "").putExtra("i14", "")).setup().get();
		ListView list = (ListView) found.findViewById(R.id.listview);
		ListAdapter models = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitUntil("the first page", () -> models.getCount() == 20);
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		List<Runnable> requests = held(() -> {
			scroll.onScroll(list, 11, 10, 21);
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		});
		requests.forEach(ChooseCarTest::send);
		assertEquals(24, models.getCount());
	}

	/** Each grid cell sends the server the value of its own label; no match opens no list. */
	@Test
	public void typeFiltersNarrowTheCountAndNoMatchOpensNothing() {
		View page = page(selectCarTab(), FragmentFast.class, "快速选车");
		waitUntil("the first count", () -> text(page, R.id.count).equals("共8个车系，13款车型"));
		// 德系 tapped and tapped off before its count comes: the first count stays, and 德系's never shows.
		((View) withText(page.findViewById(R.id.gridview_xt), "德系").getParent()).performClick();
		((View) withText(page.findViewById(R.id.gridview_xt), "德系").getParent()).performClick();
		waitUntil("the buttons", () -> page.findViewById(R.id.lay_right).isEnabled());
		idleFor(500);
		assertEquals("共8个车系，13款车型", text(page, R.id.count));
		// 德系 三厢车 with a dual-clutch gearbox at 5-18万: 大众速腾 and 朗逸, one trim each.
		((View) withText(page.findViewById(R.id.gridview_xt), "德系").getParent()).performClick();
		((View) withText(page.findViewById(R.id.gridview_dw), "双离合").getParent()).performClick();
		waitUntil("the German count", () -> text(page, R.id.count).equals("共2个车系，2款车型"));
		((View) withText(page.findViewById(R.id.gridview_pl), "1.7-2.0L").getParent()).performClick();
		waitUntil("no match", () -> text(page, R.id.count).equals("共0个车系，0款车型"));

		tap(page.findViewById(R.id.lay_right));
		assertEquals("未找到符合条件的车款", ShadowToast.getTextOfLatestToast());
		idleFor(500);
		assertNull(nextStarted());
	}

	@Test
	public void aBirthDateListsTheServersRecommendations() {
		SlidingMenuAboveSelectCar tab = selectCarTab();
		page(tab, FragmentInterest.class, "兴趣选车").findViewById(R.id.bzlayout).performClick();
		InterestBZActivity bz = follow(InterestBZActivity.class);
		ListView list = (ListView) bz.findViewById(R.id.listview);
		waitUntil("today's recommendations", () -> list.getAdapter().getCount() > 1);

		bz.findViewById(R.id.bzlayout).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((DatePicker) picker.getContentView().findViewById(R.id.datetime_date)).updateDate(1990, 4, 12);
		picker.getContentView().findViewById(R.id.btn_submit).performClick();
		assertTrue(text(bz, R.id.birthday).startsWith("1990年05月12日"));
		waitUntil("the recommendations for 1990", () -> text(bz, R.id.descrptiontitle).equals("庚午年生人，五行属金"));
		assertEquals("奥迪A4L,奔驰C级,大众迈腾", rows(list, R.id.descrptiontitle));
	}

	/** A row flung to and cancelled leaves the sign and the wheel as they were; the row after it, submitted, is asked for. */
	@Test
	public void aCancelledZodiacRowKeepsTheSignAndASubmittedOneTakesIts() {
		page(selectCarTab(), FragmentInterest.class, "兴趣选车").findViewById(R.id.sxlayout).performClick();
		InterestBZActivity sx = follow(InterestBZActivity.class);
		String sign = text(sx, R.id.birthday);
		waitUntil("the sign's recommendations", () -> text(sx, R.id.descrptiontitle).startsWith("属" + sign));

		sx.findViewById(R.id.bzlayout).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		idleFor(100);
		View wheel = popup.findViewById(R.id.wheel_sx);
		float x = wheel.getWidth(), y = wheel.getHeight() / 2f;
		drag(wheel, x * 0.9f, y, x * 0.1f, y);
		popup.findViewById(R.id.btn_cancel).performClick();
		assertEquals(sign, text(sx, R.id.birthday));

		sx.findViewById(R.id.bzlayout).performClick();
		idleFor(100);
		drag(wheel, x * 0.9f, y, x * 0.1f, y);
		popup.findViewById(R.id.btn_submit).performClick();
		String zodiac = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
		assertEquals(String.valueOf(zodiac.charAt((zodiac.indexOf(sign) + 1) % 12)), text(sx, R.id.birthday));
		waitUntil("the next sign's recommendations", () -> text(sx, R.id.descrptiontitle).startsWith("属" + text(sx, R.id.birthday)));
	}
}
