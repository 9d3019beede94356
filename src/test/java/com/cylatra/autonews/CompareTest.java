/*
 * Drives the car-comparison screens end to end under Robolectric. It adds trims to the compare
 * list from a model page and through the brand and series lists, opens the side-by-side table,
 * syncs the compare list at login, and books a test drive from a dealer quote. Three private
 * helpers find views that fill in later: trims polls for the model page's two trim rows, row polls
 * a list's laid-out children for a text, and rows counts a list's adapter items. Both row and rows
 * unwrap a sticky-header list by taking its first child as the ListView.
 */
package com.cylatra.autonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylatra.autonews.db.CarDao;
import com.cylatra.autonews.db.UserDao;
import com.cylatra.autonews.domain.User;
import com.cylatra.autonews.ui.account.AccountLoginActivity;
import com.cylatra.autonews.ui.account.SlidingMenuAccount;
import com.cylatra.autonews.ui.selectcar.brand.BrandCarFragmentActivity;
import com.cylatra.autonews.ui.selectcar.brand.BrandConstractDetailActivity;
import com.cylatra.autonews.ui.selectcar.brand.BrandContrastActivity;
import com.cylatra.autonews.ui.selectcar.brand.BrandModelDetialFragment;
import com.cylatra.autonews.ui.selectcar.brand.BrandModelYYSJActivity;
import com.cylatra.autonews.ui.selectcar.brand.BrandModelquotationFragment;
import com.cylatra.autonews.ui.selectcar.brand.BrandModelsConstractActivity;
import com.cylatra.autonews.ui.selectcar.brand.FragmentBrand;
import com.cylatra.autonews.ui.selectcar.brand.FragmentModelActivity;
import com.cylatra.autonews.ui.selectcar.brand.FragmentModelCarActivity;
import com.cylatra.autonews.ui.selectcar.brand.FragmentModelConstractActivity;
import com.cylatra.autonews.utils.DeviceUtil;

/** Jobs 11 and 12: comparing two cars, the compare list a login brings, and booking a test drive from a trim's quotes. */
public class CompareTest extends AppTest {

	/** The trim rows of the model's page, once loaded. */
	private static LinearLayout trims(FragmentModelActivity page) {
		// The trim container sits in the model activity's BrandModelDetialFragment page. The wait
		// asks for exactly two rows, so a model with any other number of trims would never satisfy
		// it.
		LinearLayout trims = (LinearLayout) page(page, BrandModelDetialFragment.class).findViewById(R.id.item_layout);
		waitUntil("the trims", () -> trims.getChildCount() == 2);
		return trims;
	}

	/** The row of the list (inside a sticky-header list when sticky) whose view of that id shows the text. */
	private static View row(View list, int id, String text) {
		// A sticky-header list holds its ListView as the first child of a ViewGroup. A view that
		// is neither a ListView nor such a wrapper throws ClassCastException here.
		ListView rows = list instanceof ListView ? (ListView) list : (ListView) ((ViewGroup) list).getChildAt(0);
		// A one-element array lets the lambda record the match, since locals captured by a lambda
		// must be effectively final.
		View[] found = new View[1];
		waitUntil("the row " + text, () -> {
			// Only rows currently laid out as children are searched, so a row scrolled off screen
			// is never found. When several rows match, the last one wins, and rows without a view
			// of that id are skipped before their text is read.
			for (int i = 0; i < rows.getChildCount(); i++) {
				if (rows.getChildAt(i).findViewById(id) != null && text.equals(text(rows.getChildAt(i), id))) {
					found[0] = rows.getChildAt(i);
				}
			}
			// found[0] is not cleared between polls, so once a row has matched, every later poll
			// returns true.
			return found[0] != null;
		});
		return found[0];
	}

	/** The rows of a list, or of a sticky-header list. */
	private static int rows(View list) {
		// Counts adapter items rather than laid-out children, so rows off screen are included.
		return (list instanceof ListView ? (ListView) list : (ListView) ((ViewGroup) list).getChildAt(0)).getAdapter().getCount();
	}

	@Test
	public void twoCarsAddedAreComparedSideBySide() {
		// The 选车 tab has loaded (and cached) the brands that the brand picker shows.
		selectCarTab();
		// FragmentBrand::hasDaoData serves as the wait condition, so the brand data is cached
		// before the model page opens.
		waitUntil("the brands", FragmentBrand::hasDaoData);
		FragmentModelActivity page = modelPage();
		LinearLayout trims = trims(page);
		// Tapping the first trim's compare toggle flips its label to the cancel text and sets the
		// count on the PK button to 1.
		trims.getChildAt(0).findViewById(R.id.lay_duibi).performClick();
		// A short idle lets queued work settle before the label and count are read.
		idleFor(100);
		assertEquals("取消对比", text(trims.getChildAt(0), R.id.textview_duibi));
		assertEquals("1", text(page, R.id.btn_pk));

		tap(page.findViewById(R.id.btn_pk));
		// The compare list opened from the PK button holds only the trim just added.
		BrandContrastActivity list = follow(BrandContrastActivity.class);
		assertEquals(1, rows(list.findViewById(R.id.listview)));
		list.findViewById(R.id.add_layout).performClick();
		BrandModelsConstractActivity brands = follow(BrandModelsConstractActivity.class);
		// The brand row is clicked through its parent ListView with its adapter position, because
		// performItemClick needs the position as well as the view.
		View bmw = row(brands.findViewById(R.id.listview), R.id.textview, "宝马");
		((ListView) bmw.getParent()).performItemClick(bmw, ((ListView) bmw.getParent()).getPositionForView(bmw), 0);
		((ViewGroup) row(brands.findViewById(R.id.hide_list), R.id.title, "宝马3系")).getChildAt(0).performClick();
		// The series row's first child, clicked on the line above, opens the trim list of that
		// series.
		FragmentModelConstractActivity bmwTrims = follow(FragmentModelConstractActivity.class);
		// Picking a trim adds it to the compare list and raises the success toast checked below.
		row(bmwTrims.findViewById(R.id.listview), R.id.name, "2016款 320Li 时尚型").performClick();
		idleFor(100);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		// The list opened again has both cars, both chosen (drawn black, not grey) for the comparison, the newest first.
		BrandContrastActivity two = follow(BrandContrastActivity.class);
		// Two rows now: the trim added on the model page and the one picked through the brand
		// list.
		assertEquals(2, rows(two.findViewById(R.id.listview)));
		// Black text marks a row chosen for the comparison; a grey row would fail this color
		// check.
		for (String name : new String[] { "2016款 320Li 时尚型", "2016款 1.6L 手动舒适型" }) {
			assertEquals(Color.BLACK, ((TextView) row(two.findViewById(R.id.listview), R.id.title, name).findViewById(R.id.title)).getCurrentTextColor());
		}
		assertEquals(View.VISIBLE, two.findViewById(R.id.btn_constract).getVisibility());
		// DeviceUtil.SCREEN_HEIGHT is a static, filled in here from this activity's display before
		// the comparison screen opens.
		DeviceUtil.SCREEN_HEIGHT = two.getWindowManager().getDefaultDisplay().getHeight();
		two.findViewById(R.id.btn_constract).performClick();
		BrandConstractDetailActivity compared = follow(BrandConstractDetailActivity.class);
		// title1 and title2 hold the two trims in list order, newest first.
		assertEquals("2016款 320Li 时尚型", text(compared, R.id.title1));
		assertEquals("2016款 1.6L 手动舒适型", text(compared, R.id.title2));
		// page(...) is called only for its effect; its returned fragment is discarded, and the
		// lists are taken from the fragment manager instead.
		page(compared, BrandConstractDetailActivity.BrandConstrastDetailFragment.class);
		View all = compared.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listview);
		// Fragment 0 is the full table, and its price row shows the first trim's guide price in
		// value and the second's in value2.
		View price = row(all, R.id.name, "厂商指导价(万元)");
		assertEquals("33.99", text(price, R.id.value));
		assertEquals("13.18", text(price, R.id.value2));
		// The full table has 12 parameter rows.
		assertEquals(12, rows(all));
		// The second tab keeps the rows that differ: all but the seats (5 and 5).
		assertEquals(11, rows(compared.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listview)));

		// Made again from its saved state (the phone turned), the screen shows both tabs again.
		BrandConstractDetailActivity turned = Robolectric.buildActivity(BrandConstractDetailActivity.class, compared.getIntent())
				.setup().recreate().get();
		// The row lookup serves as the wait for the recreated first tab to fill before the counts
		// are compared.
		row(turned.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listview), R.id.name, "厂商指导价(万元)");
		// After recreation both tabs show the same counts as before, 12 and 11.
		assertEquals(12, rows(turned.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listview)));
		assertEquals(11, rows(turned.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listview)));
	}

	@Test
	public void loginBringsTheServersCompareListThatTheCarPagesChangeAndTheCompareScreenDoesNot() {
		// The account menu is built first, because logging in through it brings the server's
		// compare list.
		SlidingMenuAccount menu = Robolectric.buildActivity(SlidingMenuAccount.class).setup().get();
		logIn(menu);
		// The server's list holds two cars once the login has synced.
		waitUntil("the compare list", () -> CarDao.getInstance().getAll().size() == 2);
		// On the car pages: 速腾's first trim added, and 宝马3系 320Li removed on its own page.
		trims(modelPage()).getChildAt(0).findViewById(R.id.lay_duibi).performClick();
		// modelPage with an id and a name opens the second model's page, and here its first trim
		// row is opened rather than toggled.
		trims(modelPage("201", "宝马3系")).getChildAt(0).findViewById(R.id.layout).performClick();
		// The compare button on the trim's own page takes that trim off the list.
		follow(BrandCarFragmentActivity.class).findViewById(R.id.btn_duibi).performClick();
		idleFor(100);

		// The menu's follow button opens the compare list.
		menu.findViewById(R.id.follow).performClick();
		BrandContrastActivity list = follow(BrandContrastActivity.class);
		View cars = list.findViewById(R.id.listview);
		// Still two rows: one car was added and one removed.
		assertEquals(2, rows(cars));
		// Once the bar's right button is tapped, tapping a row deletes it, as the count of 1 below
		// shows.
		tap(list.findViewById(R.id.bar_right_btn));
		idleFor(100);
		row(cars, R.id.title, "2016款 1.6L 手动舒适型").performClick();
		assertEquals(1, rows(cars));
		// The one local entry left is a trim that came with the server's first list.
		assertEquals("奥迪A4L 2017款 40 TFSI 进取型", CarDao.getInstance().getAll().get(0).getName());

		// The next login brings the server's list: the car pages' changes reached it, the compare screen's delete did not.
		logOut(menu);
		logIn(menu);
		// Polling until the added trim arrives also waits out the login sync before the removed
		// trim is checked.
		waitUntil("the added trim", () -> CarDao.getInstance().getByCarId("50101") != null);
		assertNull(CarDao.getInstance().getByCarId("20101"));
	}

	@Test
	public void aTrimsQuotesBookATestDriveAfterALoginButNotWithoutAPhone() {
		// Opens the second trim row of the default model page.
		trims(modelPage()).getChildAt(1).findViewById(R.id.layout).performClick();
		BrandCarFragmentActivity trim = follow(BrandCarFragmentActivity.class);
		// The trim page's quote button leads to the dealer quotes.
		trim.findViewById(R.id.btn_xunjia).performClick();
		FragmentModelCarActivity quotes = follow(FragmentModelCarActivity.class);
		View dealer = row(page(quotes, BrandModelquotationFragment.class).findViewById(R.id.listview), R.id.title, "广州骏达大众4S店");
		// Booking with no user saved leads to the login screen.
		dealer.findViewById(R.id.btn_yysj).performClick();
		follow(AccountLoginActivity.class);

		// After a user is saved to UserDao, the same booking button reaches the form, as the
		// follow below asserts.
		UserDao.getInstance().save(new User(1, "车友小王", "13800138000", 3, 301, 0, 1, "1990-05-01", "token-13800138000", "", 0));
		dealer.findViewById(R.id.btn_yysj).performClick();

		BrandModelYYSJActivity booking = follow(BrandModelYYSJActivity.class);
		// The form comes prefilled with the model and trim of the quote.
		assertEquals("速腾", text(booking, R.id.brandmodel));
		assertEquals("2016款 230TSI 自动豪华型", text(booking, R.id.car));
		((EditText) booking.findViewById(R.id.name)).setText("王小明");
		// With a name filled in but the phone field empty, the submit is refused with a toast and
		// the screen stays open.
		booking.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertFalse(booking.isFinishing());

		((EditText) booking.findViewById(R.id.phone)).setText("13800138000");
		// A valid phone lets the submit go through, and the wait polls isFinishing until the form
		// closes.
		booking.findViewById(R.id.btn_submit).performClick();
		waitUntil("the booking", booking::isFinishing);
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
	}
}
