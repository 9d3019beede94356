/*
 * Tests the search screen reached from the news screen's search button: a keyword brings car rows
 * above matching news, is kept in a history of at most ten entries that can be cleared, can be
 * narrowed to cars only, and its results open the news detail or the car page. Each test gets a
 * fresh search activity from the @Before method. searchFor and waitForResults are used in that
 * order, because results appear only after a search finishes. The history assertions read the
 * shared HistryDao singleton and expect it to start each test empty.
 */
package com.cylatra.autonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cylatra.autonews.db.HistryDao;
import com.cylatra.autonews.domain.Histry;
import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.ui.news.NewsDetailExActivity;
import com.cylatra.autonews.ui.news.SlidingMenuAboveNews;
import com.cylatra.autonews.ui.search.CarAndNewSearchActivity;
import com.cylatra.autonews.ui.selectcar.brand.FragmentModelActivity;

/** Job 6: searching cars and news from the news tab's search button, with the search history. */
public class SearchTest extends AppTest {

	private CarAndNewSearchActivity search;
	private ListView results;

	/**
	 * The screen is opened through the news screen's button rather than started directly, so the
	 * test runs the activity that click launches.
	 */
	@Before
	public void openSearch() {
		SlidingMenuAboveNews news = Robolectric.buildActivity(SlidingMenuAboveNews.class).setup().get();
		news.findViewById(R.id.btn_search).performClick();
		search = follow(CarAndNewSearchActivity.class);
		results = (ListView) search.findViewById(R.id.listview);
	}

	/**
	 * Setting the text alone searches nothing; the IME search action, as from the keyboard's
	 * search key, is what starts the search.
	 */
	private void searchFor(String keyword) {
		EditText edit = (EditText) search.findViewById(R.id.edittext);
		edit.setText(keyword);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private void waitForResults() {
		// Asserting right after searchFor would see no results yet, so this polls until the result
		// layout turns visible.
		waitUntil("the results", () -> search.findViewById(R.id.layout_result).getVisibility() == View.VISIBLE);
	}

	/** The car rows above the news. */
	private ViewGroup carRows() {
		// The car rows are the list's header at adapter position 0, and the news rows follow from
		// position 1, as the loop below counts.
		return (ViewGroup) ((HeaderViewListAdapter) results.getAdapter()).getView(0, null, results);
	}

	@Test
	public void keywordFindsCarsAndNewsAndLandsInTheClearableHistory() {
		searchFor("速腾");
		waitForResults();
		assertEquals("速腾", text(carRows().getChildAt(0), R.id.title));
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) results.getAdapter();
		// Two seed news and one generated one mention it.
		assertEquals(3, adapter.getWrappedAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			assertTrue(text(adapter.getView(1 + i, null, results), R.id.text_title).contains("速腾"));
		}

		// The bar's right button shows the history panel, with one row per stored keyword.
		tap(search.findViewById(R.id.bar_right_btn));
		ViewGroup history = (ViewGroup) search.findViewById(R.id.item_layout);
		assertEquals(View.VISIBLE, search.findViewById(R.id.histrylayout).getVisibility());
		assertEquals(1, history.getChildCount());
		assertEquals("速腾", text(history.getChildAt(0), R.id.value));

		search.findViewById(R.id.clear).performClick();
		// The dialog's right button confirms the clearing, and the short idle lets the panel
		// switch to the empty view.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		idleFor(100);
		assertEquals(View.GONE, search.findViewById(R.id.histrylayout).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.no_history).getVisibility());
		assertEquals(0, HistryDao.getInstance().getAll().size());
	}

	@Test
	public void anEleventhKeywordDropsTheOldest() {
		// Ten searches fill the history without waiting for their results. The eleventh pushes out
		// the first one, so, newest first, index 0 is the last keyword and index 9 is the second.
		for (int i = 1; i <= 10; i++) {
			searchFor("无此车" + i);
		}
		searchFor("速腾");
		waitForResults();
		List<Histry> history = HistryDao.getInstance().getAll();
		assertEquals(10, history.size());
		assertEquals("速腾", history.get(0).getContent());
		assertEquals("无此车2", history.get(9).getContent());
	}

	@Test
	public void choosingCarsInTheMenuSearchesAgainForCarsOnly() {
		searchFor("速腾");
		waitForResults();
		search.findViewById(R.id.poptext).performClick();
		// The popup opened by poptext offers scopes, and its cars entry runs the same keyword
		// again for cars only.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.carslayout).performClick();
		// The car row without the spacer that only stands above news.
		waitUntil("results without news", () -> carRows().getChildCount() == 1);
		assertEquals("速腾", text(carRows().getChildAt(0), R.id.title));
		// No news rows remain under the car header.
		assertEquals(0, ((HeaderViewListAdapter) results.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void emptyKeywordIsRefused() {
		searchFor("");
		// A refused keyword gives nothing to wait for, so a fixed idle lets the toast show.
		idleFor(500);
		assertEquals(search.getString(R.string.brand_edit_hint_search), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, search.findViewById(R.id.layout_result).getVisibility());
		assertEquals(0, HistryDao.getInstance().getAll().size());
	}

	@Test
	public void openingAResultStartsTheNewsDetailOrTheCarsPage() {
		searchFor("速腾");
		waitForResults();
		// The list's first row under the car rows.
		results.getChildAt(1).performClick();
		Intent detail = nextStarted();
		assertEquals(NewsDetailExActivity.class.getName(), detail.getComponent().getClassName());
		// The first news row for this keyword has docId 1001 in the test data, passed inside the
		// "data" bundle.
		assertEquals(1001, detail.getBundleExtra("data").getInt("docId"));

		// A car row opens the car page with its BrandModel under the "i1" extra.
		carRows().getChildAt(0).performClick();
		Intent car = nextStarted();
		assertEquals(FragmentModelActivity.class.getName(), car.getComponent().getClassName());
		assertEquals("速腾", ((BrandModel) car.getSerializableExtra("i1")).getName());
	}
}
