/*
 * Tests a model's pages and a trim's pages against the local server that AppTest starts, waiting
 * with waitUntil until the server's data shows. The details and trimPage helpers walk the same
 * route a user takes from modelPage, and rows, item, params and count read lists without their
 * headers or filler. Two helpers steer timing: settle waits for the queued requests by queueing a
 * marker behind them, and reply feeds a screen a made-up reply through its own callback. Tests
 * that set the location system property clear it in finally, so later tests don't see it.
 */
package com.cylatra.autonews;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amap.api.location.LocationManagerProxy;
import com.cylatra.autonews.db.UserDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.domain.NFEvaluation;
import com.cylatra.autonews.domain.User;
import com.cylatra.autonews.ui.PositionShowActivity;
import com.cylatra.autonews.ui.selectcar.brand.BrandCarAllPicListFragment;
import com.cylatra.autonews.ui.selectcar.brand.BrandCarFragmentActivity;
import com.cylatra.autonews.ui.selectcar.brand.BrandCarParamFragment;
import com.cylatra.autonews.ui.selectcar.brand.BrandImagePagerActivity;
import com.cylatra.autonews.ui.selectcar.brand.BrandModDetailEvaluationActivity;
import com.cylatra.autonews.ui.selectcar.brand.BrandModEvaluationFragment;
import com.cylatra.autonews.ui.selectcar.brand.BrandModNFDetailEvaluationActivity;
import com.cylatra.autonews.ui.selectcar.brand.BrandModelDetialFragment;
import com.cylatra.autonews.ui.selectcar.brand.BrandModelEvaluationActivity;
import com.cylatra.autonews.ui.selectcar.brand.BrandModelNewsFragment;
import com.cylatra.autonews.ui.selectcar.brand.BrandModelPicListActivity;
import com.cylatra.autonews.ui.selectcar.brand.BrandModelquotationFragment;
import com.cylatra.autonews.ui.selectcar.brand.FragmentModelActivity;
import com.cylatra.autonews.ui.selectcar.brand.FragmentModelCarActivity;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.view.fancycoverflow.FancyCoverFlow;
import com.cylatra.autonews.view.pulltorefresh.PullToRefreshListView;

/** Jobs 9 and 10: a model's pages (details, news, pictures, a trim's parameters and prices) and its reviews. */
public class CarPagesTest extends AppTest {

	/** The details tab, once the server's details are shown. */
	private static View details(FragmentActivity model) {
		// page returns once the fragment's view exists, but the trim rows are added only after the
		// server replies, hence the second wait.
		View detail = page(model, BrandModelDetialFragment.class);
		waitUntil("the trims", () -> ((LinearLayout) detail.findViewById(R.id.item_layout)).getChildCount() > 0);
		return detail;
	}

	/** The car page of the trim 2016款 230TSI 自动豪华型, opened from its row on the details tab. */
	private static BrandCarFragmentActivity trimPage() {
		((ViewGroup) details(modelPage()).findViewById(R.id.item_layout)).getChildAt(1).findViewById(R.id.layout).performClick();
		// Row 1 of item_layout is the 230TSI trim that the details test checks. follow builds the
		// page from the intent that the click started.
		return follow(BrandCarFragmentActivity.class);
	}

	/** The rows of a list without its headers and footers. */
	private static int rows(ListView list) {
		// With no adapter this gives 0, so wait conditions can poll before data arrives. Otherwise
		// headers and footers are taken off: a count of 4 with one header and one footer gives 2.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of a list's item, scrolled to the top of the list first. */
	private static View item(ListView list, int position) {
		// A ListView holds children only for the rows on screen, so the row is brought up and laid
		// out first.
		list.setSelection(position);
		idleFor(100);
		// Converts the list position to a child index: with position 1 and first visible 1, that
		// is child 0.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The parameter rows of a sticky-header list (the list inside it). */
	private static int params(View sticky) {
		// The sticky-header view's first child is the list that holds the parameter rows.
		ListView list = (ListView) ((ViewGroup) sticky).getChildAt(0);
		waitUntil("the parameters", () -> rows(list) > 0);
		return rows(list);
	}

	/** The pictures of the first category (外观), without the empty cells and the footer that fill the grid's rows. */
	private static GridView pictures(BrandModelPicListActivity pictures) {
		GridView grid = (GridView) page(pictures, BrandCarAllPicListFragment.class).findViewById(R.id.gridview);
		// A single child is not enough; the wait goes on until the grid lays out more than one
		// cell.
		waitUntil("the pictures", () -> grid.getChildCount() > 1);
		return grid;
	}

	private static int count(GridView grid) {
		int n = 0;
		// Stops at the first null item, because the empty cells and the footer have none. For
		// example, 20 pictures followed by empty cells count as 20.
		while (n < grid.getCount() && grid.getItemAtPosition(n) != null) {
			n++;
		}
		return n;
	}

	/** Waits for the requests sent so far (AsyncTask runs them one at a time) and for their replies. */
	private static void settle() {
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks in order, so this marker runs only after every earlier
		// request's background work. That work posts its result to the main looper first, and the
		// final idle in waitUntil then delivers those replies.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitUntil("the requests sent", done::get);
	}

	/** Hands the screen's own callback a reply whose data is this text, as its base class fills the message. */
	private static void reply(Object screen, int requestCode, String data) throws Exception {
		AsyncTaskMessage message = new AsyncTaskMessage();
		// what 1 and the request code select the branch that the callback takes for a successful
		// reply of that kind.
		message.what = 1;
		message.requestCode = requestCode;
		message.result = data;
		// getDeclaredMethod finds only methods that the screen's own class declares. setAccessible
		// lets a non-public callback be called.
		Method callBack = screen.getClass().getDeclaredMethod("networkCallBack", AsyncTaskMessage.class);
		callBack.setAccessible(true);
		callBack.invoke(screen, message);
	}

	/** A tap on 保存 whose download fails; once it has failed, a tap is taken again (no 正在下载 toast). */
	private static void savedAgain(View save) {
		// The first tap starts a download of a picture the server lacks.
		save.performClick();
		waitUntil("a tap on 保存 to be taken again", () -> {
			// Toasts are cleared before each retry, so a tap that shows no toast is a tap the
			// screen took. Each retry is a real tap.
			ShadowToast.reset();
			save.performClick();
			return ShadowToast.shownToastCount() == 0;
		});
	}

	@Test
	public void modelPageShowsTheServersDetailsNewsAndPictures() {
		FragmentModelActivity model = modelPage();
		View detail = details(model);
		assertEquals("速腾", text(detail, R.id.name));
		assertEquals("\uffe513.18-17.88万", text(detail, R.id.privace));
		assertEquals("50张", text(detail, R.id.count));
		assertEquals("2016款 230TSI 自动豪华型", text(((ViewGroup) detail.findViewById(R.id.item_layout)).getChildAt(1), R.id.title));
		ListView news = ((PullToRefreshListView) page(model, BrandModelNewsFragment.class).findViewById(R.id.listview))
				.getRefreshableView();
		waitUntil("the model's news", () -> rows(news) > 0);

		detail.findViewById(R.id.pager).performClick();
		GridView grid = pictures(follow(BrandModelPicListActivity.class));
		// The first page of the 外观 category holds 20 pictures.
		assertEquals(20, count(grid));
		// Clicking position 1 opens the pager on the second picture, hence "2/20".
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		BrandImagePagerActivity pager = follow(BrandImagePagerActivity.class);
		assertEquals("外观", text(pager.findViewById(R.id.common_title), R.id.bar_title));
		assertEquals("2/20", text(pager.findViewById(R.id.layout_root), R.id.buttom_num));
	}

	@Test
	public void twoTapsOnThePictureListsFooterBringItsNextPageOnce() {
		details(modelPage()).findViewById(R.id.pager).performClick();
		GridView grid = pictures(follow(BrandModelPicListActivity.class));
		// Scrolls to the last item so the footer is laid out. The footer is the parent of the
		// clicktoload view.
		grid.setSelection(grid.getCount() - 1);
		idleFor(100);
		View footer = (View) grid.findViewById(R.id.clicktoload).getParent();
		// Both taps come before any reply.
		footer.performClick();
		footer.performClick();
		settle();
		// 24 means the first 20 plus a single next page.
		assertEquals(24, count(grid));
	}

	@Test
	public void aPictureWhoseSaveFailedIsSavedOnTheNextTap() throws Exception {
		// A picture that the server no longer has, in the pager that a picture list opens.
		ArrayList<String> gone = new ArrayList<String>();
		gone.add("http://img.autonews.example/pic/gone.png");
		// Built directly with the extras a picture list passes, so no server listing is needed.
		BrandImagePagerActivity pager = Robolectric.buildActivity(BrandImagePagerActivity.class, new Intent()
				.putStringArrayListExtra("i1", gone).putExtra("i6", "外观").putExtra("i7", "BrandModelDetialActivity")).setup().get();
		savedAgain(pager.findViewById(R.id.btn_down));

		// The same in an in-depth review whose slide names such a picture.
		BrandModel model = new BrandModel();
		model.setId("501");
		BrandModelEvaluationActivity slides = Robolectric.buildActivity(BrandModelEvaluationActivity.class,
				new Intent().putExtra("i1", model)).setup().get();
		// The screen's own request must finish first; otherwise its reply could overwrite the one
		// injected next.
		waitUntil("the in-depth review", () -> "1/3".equals(text(slides.findViewById(R.id.layout_root), R.id.buttom_num)));
		// Request code 1 is the review itself. The one slide names a picture the server does not
		// have.
		reply(slides, 1, "{\"title\":\"速腾深度评测\",\"list\":[{\"content\":\"前脸\",\"imgsrc\":\"http://img.autonews.example/eval/gone.png\"}]}");
		savedAgain(slides.findViewById(R.id.btn_down));
	}

	@Test
	public void trimPageShowsItsParametersAndPictures() {
		BrandCarFragmentActivity car = trimPage();
		assertEquals(12, params(car.findViewById(R.id.paramlistview)));
		assertEquals("大众速腾 2016款 230TSI 自动豪华型", text(car.findViewById(R.id.layout_name), R.id.name));
		assertEquals("指导价 :17.88万", text(car.findViewById(R.id.layout_car_info), R.id.price));
		FancyCoverFlow cover = (FancyCoverFlow) car.findViewById(R.id.pager);
		cover.performItemClick(cover.getSelectedView(), 1, 1);
		assertEquals(12, count(pictures(follow(BrandModelPicListActivity.class))));
	}

	@Test
	public void trimPageLeftBeforeItsDetailsCameShowsNoneOfThem() {
		// Reuses the intent of a real trim page, so both new pages ask for the same trim.
		Intent intent = trimPage().getIntent();
		// Created only, with no start or resume, and then left before its details arrive.
		BrandCarFragmentActivity left = Robolectric.buildActivity(BrandCarFragmentActivity.class, intent).create().get();
		left.onBackPressed();
		// requests run one after another: once the next page has its details, the left one's request is over
		params(Robolectric.buildActivity(BrandCarFragmentActivity.class, intent).setup().get().findViewById(R.id.paramlistview));
		// The left page's list stays empty although its request completed.
		assertEquals(0, rows((ListView) ((ViewGroup) left.findViewById(R.id.paramlistview)).getChildAt(0)));
	}

	@Test
	public void pricesListTheDealersOfTheUsersCityAndOneOpensOnTheMap() {
		// The property takes the form latitude,longitude,province,city, matching the indexes 2 and
		// 3 used where positions are split.
		System.setProperty(LocationManagerProxy.LOCATION_PROPERTY, "23.13,113.32,广东省,广州市");
		try {
			trimPage().findViewById(R.id.btn_xunjia).performClick();
			FragmentModelCarActivity host = follow(FragmentModelCarActivity.class);
			// The parameters tab holds the same 12 rows as the trim page.
			assertEquals(12, params(page(host, BrandCarParamFragment.class).findViewById(R.id.listview)));
			View prices = page(host, BrandModelquotationFragment.class);
			ListView dealers = (ListView) prices.findViewById(R.id.listview);
			// The city shows first, then the dealer list for it; both are awaited together.
			waitUntil("the dealers of 广州", () -> "广州市".equals(text(prices, R.id.city)) && rows(dealers) == 1);
			View row = item(dealers, 0);
			assertEquals("广东省", text(prices, R.id.province));
			assertEquals("广州骏达大众4S店", text(row, R.id.title));
			assertEquals("16.38万", text(row, R.id.privace));
			// A dealer row opens the map screen, which shows the dealer's address in an info
			// window once made.
			row.findViewById(R.id.layout).performClick();
			PositionShowActivity map = follow(PositionShowActivity.class);
			waitUntil("the dealer's info window", () -> map.findViewById(R.id.address) != null);
			assertEquals("广州市天河区黄埔大道西188号", text(map.findViewById(R.id.map), R.id.address));
		} finally {
			// Cleared even on failure, so other tests keep the default location.
			System.clearProperty(LocationManagerProxy.LOCATION_PROPERTY);
		}
	}

	@Test
	public void aTrimWithoutParametersShowsNoneOfTheLastTrims() throws Exception {
		BrandCarFragmentActivity car = trimPage();
		View sticky = car.findViewById(R.id.paramlistview);
		assertEquals(12, params(sticky));
		// A reply for a different trim, with picCount 0 and no parameters.
		reply(car, 1, "{\"id\":\"50101\",\"name\":\"大众速腾 2016款 1.6L 手动舒适型\",\"brand\":\"大众\",\"cover\":\"\","
				+ "\"fctPrice\":\"13.18万\",\"logo\":\"\",\"picCount\":\"0\"}");
		assertEquals("大众速腾 2016款 1.6L 手动舒适型", text(car.findViewById(R.id.layout_name), R.id.name));
		// The 12 earlier rows are gone rather than kept from the previous trim.
		assertEquals(0, rows((ListView) ((ViewGroup) sticky).getChildAt(0)));
	}

	@Test
	public void pricesOfAPositionOutsideTheAreaTableListTheDealersOfEveryArea() {
		// A position that the area table does not hold.
		System.setProperty(LocationManagerProxy.LOCATION_PROPERTY, "43.06,141.35,北海道,札幌市");
		try {
			trimPage().findViewById(R.id.btn_xunjia).performClick();
			View prices = page(follow(FragmentModelCarActivity.class), BrandModelquotationFragment.class);
			ListView dealers = (ListView) prices.findViewById(R.id.listview);
			waitUntil("the position", () -> "札幌市".equals(text(prices, R.id.city)));
			// The city shows before the dealer request is sent, so the test waits for the queued
			// requests instead of a row count.
			settle();
			assertEquals("北海道", text(prices, R.id.province));
			// All 6 dealers are listed, not those of one area.
			assertEquals(6, rows(dealers));
		} finally {
			System.clearProperty(LocationManagerProxy.LOCATION_PROPERTY);
		}
	}

	@Test
	public void pricesFindTheAreaOfAPositionOutsideGuangdong() {
		String[][] positions = { { "31.23,121.47,上海市,上海市", "上海永达大众4S店" }, { "30.27,120.15,浙江省,杭州市", "杭州西湖大众4S店" } };
		try {
			for (String[] position : positions) {
				System.setProperty(LocationManagerProxy.LOCATION_PROPERTY, position[0]);
				// "31.23,121.47,上海市,上海市" splits so that index 2 is the province and index 3 the
				// city.
				String[] area = position[0].split(",");
				// A new trim page for each position, so each position sends its own dealer
				// request.
				trimPage().findViewById(R.id.btn_xunjia).performClick();
				View prices = page(follow(FragmentModelCarActivity.class), BrandModelquotationFragment.class);
				ListView dealers = (ListView) prices.findViewById(R.id.listview);
				waitUntil("the dealers of " + area[3], () -> area[3].equals(text(prices, R.id.city)) && rows(dealers) == 1);
				assertEquals(area[2], text(prices, R.id.province));
				assertEquals(position[1], text(item(dealers, 0), R.id.title));
			}
		} finally {
			System.clearProperty(LocationManagerProxy.LOCATION_PROPERTY);
		}
	}

	@Test
	public void reviewsTabListsOwnerReviewsAndOneOpensWithItsScores() {
		FragmentModelActivity model = modelPage();
		// The progress layout on the details tab switches to the reviews tab.
		details(model).findViewById(R.id.progresslayout).performClick();
		ListView list = (ListView) page(model, BrandModEvaluationFragment.class).findViewById(R.id.charlistview);
		waitUntil("the owner reviews", () -> rows(list) == 2);
		// The review count sits in the list's header, so it is read from the list view.
		assertEquals("2篇", text(list, R.id.nfcount));
		assertEquals("开了一年的速腾，说说真实感受", text(item(list, 1), R.id.title));
		assertEquals("8.2分", text(item(list, 1), R.id.score));

		// Scrolls back to the top so the header with layoutmore is laid out before it is clicked.
		list.setSelection(0);
		idleFor(100);
		list.findViewById(R.id.layoutmore).performClick();
		BrandModDetailEvaluationActivity summary = follow(BrandModDetailEvaluationActivity.class);
		// The scores sit outside loadingview, so they are looked up from its root view.
		assertEquals("8.1分", text(summary.findViewById(R.id.loadingview).getRootView(), R.id.nfcount));
		assertEquals("8.2分", text(summary.findViewById(R.id.loadingview).getRootView(), R.id.excount));
		summary.findViewById(R.id.layoutmore).performClick();
		BrandModelEvaluationActivity slides = follow(BrandModelEvaluationActivity.class);
		waitUntil("the in-depth review", () -> "1/3".equals(text(slides.findViewById(R.id.layout_root), R.id.buttom_num)));
		assertEquals("速腾深度评测：德系紧凑车的标杆", text(slides.findViewById(R.id.common_title), R.id.bar_title));

		// The second list position is the first review row; 0 is the header.
		list.performItemClick(item(list, 1), 1, 0);
		ListView review = (ListView) follow(BrandModNFDetailEvaluationActivity.class).findViewById(R.id.charlistview);
		waitUntil("the review and its comments", () -> rows(review) == 1);
		assertEquals("开了一年的速腾，说说真实感受", text(item(review, 0), R.id.title));
		// The model and price views sit in the review's header, not in the comment row.
		assertEquals("车型：大众速腾 2016款 230TSI 自动豪华型", text(review, R.id.model));
		assertEquals("16.20万", text(review, R.id.text_cjjg));
	}

	/** The owner review 9001 as the reviews tab opens it (its NFEvaluation under "i1"). */
	private static BrandModNFDetailEvaluationActivity review() {
		// Only the comment id is set; the screen loads the rest from the server.
		NFEvaluation evaluation = new NFEvaluation();
		evaluation.setCommentId("9001");
		return Robolectric.buildActivity(BrandModNFDetailEvaluationActivity.class,
				new Intent().putExtra("i1", evaluation)).setup().get();
	}

	@Test
	public void aMalformedReviewOrCommentPageShowsAnError() throws Exception {
		BrandModNFDetailEvaluationActivity review = review();
		ListView comments = (ListView) review.findViewById(R.id.charlistview);
		waitUntil("the comments", () -> rows(comments) > 0);
		int shown = rows(comments);
		// A first or next page of comments whose data is no object: the comments stay.
		reply(review, 2, "[]");
		reply(review, 3, "[]");
		assertEquals(shown, rows(comments));
		// A review without its fields: the error background in place of the review.
		reply(review, 1, "{\"title\":\"开了一年的速腾，说说真实感受\"}");
		assertEquals(View.GONE, comments.getVisibility());
	}

	@Test
	public void aReviewTakesALikeAndANewCommentOnTheServer() {
		User user = new User(1, "车友小王", "13800138000", 3, 301, 0, 1, "1990-05-01", "token-13800138000", "", 0);
		// Saved in the database and cached so the screen acts logged in. AppTest's @Before clears
		// the cache for each test.
		UserDao.getInstance().save(user);
		CacheUtil.setUser(user);
		BrandModNFDetailEvaluationActivity review = review();
		ListView comments = (ListView) review.findViewById(R.id.charlistview);
		waitUntil("the comments", () -> rows(comments) == 1);
		// Position 1 is the single comment row after the review header.
		item(comments, 1).findViewById(R.id.zan).performClick();
		((EditText) review.findViewById(R.id.comment)).setText("后排确实有点挤");
		review.findViewById(R.id.btn_send).performClick();
		waitUntil("the new comment", () -> rows(comments) == 2);

		// A second screen loads everything again from the server, showing that the comment and the
		// like were stored there.
		ListView again = (ListView) review().findViewById(R.id.charlistview);
		waitUntil("the comments from the server", () -> rows(again) == 2);
		assertEquals("后排确实有点挤", text(item(again, 1), R.id.content));
		assertEquals("车友小王", text(item(again, 1), R.id.name));
		// The new comment now comes first, so the liked comment sits at position 2.
		assertEquals("3", text(item(again, 2), R.id.zan));
	}
}
