/*
 * Drives the screens reached from the account menu under Robolectric and checks the results both
 * on screen and on the server: profile edits, the avatar's pick, crop and upload, a profile change
 * made offline and sent once the network returns, the favourites sync, the comment lists with
 * their paging, the suggestion form and the settings. Each test logs a user in through a helper
 * that saves him locally and builds the menu into the shared `menu` field, and it then clicks
 * through from there. Robolectric launches no activities or services by itself, so the helpers
 * take each started intent from the shadows, build the next screen or service from it and hand
 * results back by hand. Server state is checked by sending requests straight to the content and
 * account addresses.
 */
package com.cylatra.autonews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylatra.autonews.db.NewsStoreDao;
import com.cylatra.autonews.db.UserDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.NewStoreBean;
import com.cylatra.autonews.domain.User;
import com.cylatra.autonews.module.NetworkConnectService;
import com.cylatra.autonews.service.ClearCacheService;
import com.cylatra.autonews.service.SyncStoreService;
import com.cylatra.autonews.ui.AboutActivity;
import com.cylatra.autonews.ui.FaceClippingActivity;
import com.cylatra.autonews.ui.GallerySingleChoiceActivity;
import com.cylatra.autonews.ui.MyCommentActivity;
import com.cylatra.autonews.ui.MyStoreActivity;
import com.cylatra.autonews.ui.SuggestActivity;
import com.cylatra.autonews.ui.WebViewActivity;
import com.cylatra.autonews.ui.account.AccountActivity;
import com.cylatra.autonews.ui.account.SlidingMenuAccount;
import com.cylatra.autonews.ui.news.NewsDetailExActivity;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.DeviceUtil;
import com.cylatra.autonews.utils.FileUtil;
import com.cylatra.autonews.utils.MD5;
import com.cylatra.autonews.utils.NetUtil;
import com.cylatra.autonews.view.wheel.widget.WheelView;
import com.umeng.update.UmengUpdateAgent;

/** Jobs 16-19: the profile, favourites, my comments and replies, and the settings, each from the account menu. */
public class ProfileTest extends AppTest {

	/**
	 * Base address of the content requests (comments, favourites); profile logins go to
	 * ACCOUNT_API instead.
	 */
	private static final String CONTENT_API = "http://app.news-app.example/v1.1/";
	// Seed user 3 for the profile changes, so that the login tests still find seed user 1 as he was.
	private static final User DEER = new User(3, "小鹿爱车", "13700137000", 2, 201, 0, 0, "1994-02-14", "token-13700137000", "", 0);
	/**
	 * Seed user 1, whose profile no test here changes; his token identifies him in the comment and
	 * suggestion requests.
	 */
	private static final User WANG = new User(1, "车友小王", "13800138000", 3, 301, 0, 1, "1990-05-01", "token-13800138000", "", 0);

	/**
	 * Menu built by the last logIn, or by a test directly; tests click its items and open the next
	 * screens from it.
	 */
	private ActivityController<SlidingMenuAccount> menu;

	@Test
	public void changedNicknameAndCityReachTheServerAndTheAccountScreen() throws Exception {
		AccountActivity account = openAccount(DEER);
		// DEER's seed province and city are shown as this text before any change.
		assertEquals("上海市 上海", row(account, R.string.personal_info_area).getText().toString());
		((View) row(account, R.string.personal_info_nickname).getParent()).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_nickname)).setText("小鹿爱新车");
		dialog.findViewById(R.id.btn_confirm).performClick();
		// The saved user's upload flag is 1 while a change waits to be sent (as the offline test
		// shows) and 0 once it has reached the server.
		waitUntil("the nickname to be saved", () -> UserDao.getInstance().getUser().getIsUpload() == 0);
		((View) row(account, R.string.personal_info_area).getParent()).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.provice)).setCurrentItem(2);
		((WheelView) dialog.findViewById(R.id.city)).setCurrentItem(1);
		dialog.findViewById(R.id.btn_confirm).performClick();
		waitUntil("the city to be saved", () -> UserDao.getInstance().getUser().getIsUpload() == 0);

		assertEquals("小鹿爱新车", row(account, R.string.personal_info_nickname).getText().toString());
		assertEquals("广东 深圳", row(account, R.string.personal_info_area).getText().toString());
		// Logging in on the server again returns the profile the server now holds, so this checks
		// that the change left the phone.
		JSONObject profile = logInOnServer(DEER, "888888");
		assertEquals("小鹿爱新车", profile.getString("nickname"));
		assertEquals(302, profile.getInt("cityId"));
		// The assertion after this relies on the menu re-reading the saved user when it resumes.
		menu.pause().resume();
		assertEquals("小鹿爱新车", ((TextView) menu.get().findViewById(R.id.nickname)).getText().toString());
	}

	@Test
	public void avatarPickedInTheGalleryIsCroppedAndUploaded() throws Exception {
		// The phone's card is mounted when the app starts, which makes the app's folders on it; a photo is in its media store.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtil.createProjectSdcardFile();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "car.jpg");
		// The shadow media store gives the new row a DATA path; a real 400x300 JPEG is then
		// written there so the gallery has a readable photo.
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor stored = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
		stored.moveToNext();
		File photo = new File(stored.getString(stored.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		AccountActivity account = openAccount(DEER);
		DeviceUtil.SCREEN_WIDTH = account.getWindowManager().getDefaultDisplay().getWidth(); // as HomeActivity sets it

		account.findViewById(R.id.avatar).performClick();
		// The avatar starts the crop screen for a result, and the crop screen starts the gallery
		// for a result; each intent is taken from the shadow and used to build the next activity.
		Intent toCrop = shadowOf(account).getNextStartedActivityForResult().intent;
		FaceClippingActivity crop = Robolectric.buildActivity(FaceClippingActivity.class, toCrop).setup().get();
		Intent toPick = shadowOf(crop).getNextStartedActivityForResult().intent;
		GallerySingleChoiceActivity gallery = Robolectric.buildActivity(GallerySingleChoiceActivity.class, toPick).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount()); // the camera and the photo
		// Position 1 is the photo, since position 0 is the camera tile.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		// Results go back in the reverse order of the starts: the gallery's to the crop screen
		// here, the crop screen's to the account screen below.
		shadowOf(crop).receiveResult(toPick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		tap(crop.findViewById(R.id.bar_right_btn));
		shadowOf(account).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// DEER's seed face is "", so any other value means the upload's reply has been saved.
		waitUntil("the upload", () -> !"".equals(UserDao.getInstance().getUser().getFace()));

		String face = UserDao.getInstance().getUser().getFace();
		assertEquals(face, logInOnServer(DEER, "888888").getString("face"));
		// The crop result's "i8" extra names the cropped file; its bytes must equal what the
		// server serves at the face address, so the cropped picture is what was uploaded.
		assertArrayEquals(Files.readAllBytes(new File(shadowOf(crop).getResultIntent().getStringExtra("i8")).toPath()),
				NetUtil.get(face));
	}

	@Test
	public void cameraPhotoOutlivesTheGallerysRecreationAndAFileThatIsNoPictureClosesTheCrop() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Built with no intent, as the crop screen below is.
		ActivityController<GallerySingleChoiceActivity> gallery = Robolectric.buildActivity(GallerySingleChoiceActivity.class).setup();
		GridView grid = (GridView) gallery.get().findViewById(R.id.gridview);
		// Position 0 is the camera tile.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent camera = shadowOf(gallery.get()).getNextStartedActivityForResult().intent;
		// The file the camera is asked to write; the test writes it itself after the recreation.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The system ends the gallery while the camera is open, and makes it again for the camera's result.
		gallery.recreate();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data, so the recreated gallery has to have kept the photo's path
		// across the recreation.
		shadowOf(gallery.get()).receiveResult(camera, Activity.RESULT_OK, null);
		// The gallery answers a taken photo with code 211 and the path in "i8", the same code the
		// crop screen is fed below.
		assertEquals(211, shadowOf(gallery.get()).getResultCode());
		assertEquals(photo.getPath(), shadowOf(gallery.get()).getResultIntent().getStringExtra("i8"));

		// A picked file that is no picture, which the decoder, as a phone's, can't read.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File broken = new File(photo.getParentFile(), "broken.jpg");
		Files.write(broken.toPath(), "no picture".getBytes());
		FaceClippingActivity crop = Robolectric.buildActivity(FaceClippingActivity.class).setup().get();
		DeviceUtil.SCREEN_WIDTH = crop.getWindowManager().getDefaultDisplay().getWidth(); // as HomeActivity sets it
		// The crop screen's own request to the gallery is answered with the unreadable file's
		// path; the crop screen should then finish itself.
		shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, 211,
				new Intent().putExtra("i8", broken.getPath()));
		assertTrue(crop.isFinishing());
	}

	@Test
	public void accountOfAUserWhoseProvinceTheAreaTableLacksOpens() {
		// Seed user 3 with a province (99) and a city that this phone's area table doesn't have.
		AccountActivity account = openAccount(new User(3, "小鹿爱车", "13700137000", 99, 9901, 0, 0, "1994-02-14", "token-13700137000", "", 0));
		// An unknown province shows the "unset" text instead of an area name.
		assertEquals(account.getString(R.string.personal_info_unset), row(account, R.string.personal_info_area).getText().toString());
		((View) row(account, R.string.personal_info_area).getParent()).performClick();
		// The province wheel opens on its first item.
		assertEquals(0, ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.provice)).getCurrentItem());
	}

	@Test
	public void profileChangedOfflineIsSentWhenTheNetworkReturns() throws Exception {
		// The app's start leaves the network watcher running; a network change with nobody logged in does nothing.
		ServiceController<NetworkConnectService> watcher = Robolectric.buildService(NetworkConnectService.class,
				startedService(NetworkConnectService.class)).create().startCommand(0, 1);
		// Sent before DEER logs in, so the watcher first gets a change with nobody logged in.
		networkChanges(true);

		AccountActivity account = openAccount(DEER);
		// The network drops while DEER is on the account screen, so the next changes can't be
		// sent.
		networkChanges(false);
		((View) row(account, R.string.personal_info_sex).getParent()).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The male option is stored on the server as gender 1.
		dialog.findViewById(R.id.male).performClick();
		dialog.findViewById(R.id.btn_confirm).performClick();
		// Each failed send shows the network error; the reset clears it so the second wait can't
		// pass on the first toast.
		waitUntil("the network error", () -> account.getString(R.string.error_net).equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		((View) row(account, R.string.personal_info_birthday).getParent()).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.dp_birthday)).updateDate(1995, 2, 8);
		dialog.findViewById(R.id.btn_confirm).performClick();
		waitUntil("the network error", () -> account.getString(R.string.error_net).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1995-03-08", row(account, R.string.personal_info_birthday).getText().toString());
		// Flag 1: the profile has changed on the phone but has not been sent.
		assertEquals(1, UserDao.getInstance().getUser().getIsUpload());

		// The network returns with DEER logged in; the watcher sends the waiting profile and the
		// flag goes back to 0.
		networkChanges(true);
		waitUntil("the profile to be sent", () -> UserDao.getInstance().getUser().getIsUpload() == 0);
		JSONObject profile = logInOnServer(DEER, "888888");
		assertEquals(1, profile.getInt("gender"));
		assertEquals("1995-03-08", profile.getString("birthday"));
		// Ends the watcher started above.
		watcher.destroy();
	}

	@Test
	public void storedNewsIsSyncedAtLoginListedOpenedAndStaysDeleted() throws Exception {
		// Seed user 2 keeps two favourites on the server, stored on another phone; this phone has none yet.
		post(CONTENT_API, new JSONObject().put("code", 1214).put("docId", "1001,1003").put("token", "token-13900139000"));
		menu = Robolectric.buildActivity(SlidingMenuAccount.class).setup();
		// Seed user 2 logs in; his two server favourites arrive through the sync.
		logInAndSync();

		menu.get().findViewById(R.id.store).performClick();
		MyStoreActivity store = follow(MyStoreActivity.class);
		ListView list = (ListView) store.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		// The test doesn't rely on the two favourites' order, so it finds doc 1003's row by its
		// docId.
		int at = ((NewStoreBean) list.getAdapter().getItem(0)).docId == 1003 ? 0 : 1;
		View view = list.getAdapter().getView(at, null, list);
		assertEquals("东风本田新一代思域到店实拍 1.5T动力", ((TextView) view.findViewById(R.id.text1)).getText().toString());
		list.performItemClick(view, at, at);
		Intent detail = nextStarted();
		assertEquals(NewsDetailExActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the doc id inside the "data" bundle extra.
		assertEquals(1003, detail.getBundleExtra("data").getInt("docId"));

		// A long click asks to delete; confirming drops the row and the phone's stored entry.
		list.getOnItemLongClickListener().onItemLongClick(list, view, at, at);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(NewsStoreDao.getInstance().hasStored(1003));

		// Logged out and in again: the login's sync sends the phone's list, which becomes the server's.
		logOut(menu.get());
		logInAndSync();
		// After the second sync 1003 is still gone, and the server's list holds one entry, so the
		// deleted favourite did not come back from the server.
		assertFalse(NewsStoreDao.getInstance().hasStored(1003));
		// A length of 1000 brings the whole list in one reply.
		assertEquals(1, post(CONTENT_API, new JSONObject().put("code", 2027).put("token", "token-13900139000")
				.put("offset", 0).put("len", 1000)).getJSONObject("data").getJSONArray("list").length());
	}

	@Test
	public void myCommentsListTheUsersCommentsAndADeleteRemovesOne() throws Exception {
		logIn(WANG);
		// A comment by WANG is posted straight to the server, so his list holds at least this one.
		post(CONTENT_API, new JSONObject().put("code", 1211).put("parentId", 0).put("docId", 1003)
				.put("content", "思域的动力够用了").put("token", WANG.getToken()));
		// Both counts are read after the post, so they are what the two lists should show.
		int mine = myComments(2024), replies = myComments(2025);
		menu.get().findViewById(R.id.comment).performClick();
		MyCommentActivity screen = follow(MyCommentActivity.class);
		// Fragment 0 lists the user's comments and fragment 1 the replies to them.
		ListView comments = (ListView) screen.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listview);
		ListView replyList = (ListView) screen.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listview);
		waitUntil("the lists", () -> items(comments) == mine && items(replyList) == replies);
		// With at least one reply, the reply list is checked against real rows and not only
		// against two empty lists.
		assertTrue(replies > 0);
		// Row 0 is expected to be the comment just posted.
		View first = comments.getAdapter().getView(0, null, comments);
		assertEquals("思域的动力够用了", ((TextView) first.findViewById(R.id.content)).getText().toString());

		comments.performItemClick(first, 0, 0);
		// Tapping a comment opens a popup whose "operate" button deletes it; the row leaves the
		// list at once, and the server's count drops afterwards.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.operate).performClick();
		assertEquals(mine - 1, items(comments));
		waitUntil("the delete", () -> myComments(2024) == mine - 1);
	}

	@Test
	public void myCommentsLoadTheNextPageOnceAndAReplyThatCantBeReadKeepsTheLists() throws Exception {
		// 25 new comments, more than the first page of 20.
		for (int i = 0; i < 25; i++) {
			post(CONTENT_API, new JSONObject().put("code", 1211).put("parentId", 0).put("docId", 2003)
					.put("content", "帝豪的油耗确实低" + i).put("token", DEER.getToken()));
		}
		// The server's total, which the list must match once both pages are in.
		int mine = post(CONTENT_API, new JSONObject().put("code", 2024).put("len", 20).put("offset", 0)
				.put("token", DEER.getToken())).getJSONObject("data").getInt("numFound");
		logIn(DEER);
		menu.get().findViewById(R.id.comment).performClick();
		List<Fragment> pages = follow(MyCommentActivity.class).getSupportFragmentManager().getFragments();
		ListView comments = (ListView) pages.get(0).getView().findViewById(R.id.listview);
		waitUntil("the first page", () -> items(comments) == 20);

		// The end of the list reached twice before the next page has come: each comment is listed once.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(comments, "mOnScrollListener");
		// First visible 1 plus 20 visible equals the total of 21 (20 rows and the footer), so the
		// list is at its end.
		scroll.onScroll(comments, 1, 20, 21);
		// Two idle events come before the next page has arrived; the second must not ask for the
		// page again, or comments would be listed twice.
		scroll.onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The page's tasks keyed by request code; 3 is the next-page request and 1 the first page,
		// as the reply calls below use them.
		Map<Integer, AsyncTask<?, ?, ?>> tasks = ReflectionHelpers.getField(pages.get(0), "taskMap");
		waitUntil("the next page", () -> tasks.get(3).getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(mine, items(comments));

		// A first page or a next page that can't be read leaves each list as it was.
		for (Fragment page : pages) {
			ListView list = (ListView) page.getView().findViewById(R.id.listview);
			int shown = items(list);
			// A first-page reply that isn't JSON keeps the rows and shows the "click to load"
			// view.
			reply(page, 1, "<html>");
			assertEquals(View.VISIBLE, page.getView().findViewById(R.id.click_to_load).getVisibility());
			// A next-page reply with no data shows the data error and keeps the rows.
			reply(page, 3, "{}");
			assertEquals(page.getString(R.string.error_data), ShadowToast.getTextOfLatestToast());
			assertEquals(shown, items(list));
		}
	}

	@Test
	public void suggestionReachesTheServerAndAnEmptyOneIsRefused() {
		logIn(WANG);
		menu.get().findViewById(R.id.suggest_feedback).performClick();
		SuggestActivity suggest = follow(SuggestActivity.class);
		// Sending an empty suggestion is refused with a toast, and the screen stays open.
		suggest.findViewById(R.id.send).performClick();
		assertEquals(suggest.getString(R.string.msg_null), ShadowToast.getTextOfLatestToast());
		assertFalse(suggest.isFinishing());

		((EditText) suggest.findViewById(R.id.content)).setText("希望增加新能源车的对比");
		suggest.findViewById(R.id.send).performClick();
		// The screen finishes after the server's reply, whose text the toast shows.
		waitUntil("the reply", suggest::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsClearTheCacheCheckTheVersionAndShowTheAboutPages() throws Exception {
		// 20480 bytes in the app's image cache folder on the external storage.
		File cached = new File(Environment.getExternalStorageDirectory(), "autonews/loader/cached.png");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[20480]);
		menu = Robolectric.buildActivity(SlidingMenuAccount.class).setup();
		TextView size = (TextView) menu.get().findViewById(R.id.cache_size);
		// 20480 / 1024 = 20, shown as "20.0K".
		assertEquals("20.0K", size.getText().toString());
		menu.get().findViewById(R.id.clear_cache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		// The size label is hidden as soon as the dialog is confirmed.
		assertEquals(View.GONE, size.getVisibility());
		// The clearing runs in ClearCacheService, which the menu starts; the test builds and runs
		// it from that start.
		Robolectric.buildService(ClearCacheService.class, startedService(ClearCacheService.class)).create().startCommand(0, 1);
		waitUntil("the cache to be cleared", () -> menu.get().getString(R.string.clear_su).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());

		menu.get().findViewById(R.id.version_update).performClick();
		// With no newer version the menu only shows the no_version toast.
		assertEquals(menu.get().getString(R.string.no_version), ShadowToast.getTextOfLatestToast());
		menu.get().findViewById(R.id.about).performClick();
		follow(AboutActivity.class).findViewById(R.id.weibo).performClick();
		WebViewActivity web = follow(WebViewActivity.class);
		assertEquals("http://weibo.com/u/1234567890", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		// With a newer version out, the menu shows the red dot and the item opens the update dialog.
		System.setProperty(UmengUpdateAgent.LATEST_VERSION_PROPERTY,
				String.valueOf(DeviceUtil.getVersionCode(RuntimeEnvironment.getApplication()) + 1));
		try {
			// Rebuilt so that the menu's version check runs with the property set.
			menu = Robolectric.buildActivity(SlidingMenuAccount.class).setup();
			waitUntil("the red dot", () -> menu.get().findViewById(R.id.new_update).getVisibility() == View.VISIBLE);
			menu.get().findViewById(R.id.version_update).performClick();
			assertEquals(menu.get().getString(R.string.version_update),
					((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips)).getText().toString());
		} finally {
			// Cleared in finally, so a failed assertion doesn't leave the newer version set for
			// other tests.
			System.clearProperty(UmengUpdateAgent.LATEST_VERSION_PROPERTY);
		}
	}

	/** Seed user 2 logs in on the menu's login screen, and the favourites sync that the login starts runs. */
	private void logInAndSync() {
		// Seed user 2 logs in on the menu's login screen.
		logIn(menu.get());
		// The login starts the sync service; the test builds it from that start and waits until it
		// stops itself, which marks the sync as done.
		ServiceController<SyncStoreService> sync = Robolectric.buildService(SyncStoreService.class,
				startedService(SyncStoreService.class)).create().startCommand(0, 1);
		waitUntil("the sync", () -> shadowOf(sync.get()).isStoppedBySelf());
	}

	/** The user saved as the login screen saves him, and the account menu showing him. */
	private void logIn(User user) {
		// Saved both in the database and in the cache, as the login screen does, before the menu
		// is built so that it shows him logged in.
		UserDao.getInstance().save(user);
		CacheUtil.setUser(user);
		menu = Robolectric.buildActivity(SlidingMenuAccount.class).setup();
	}

	private AccountActivity openAccount(User user) {
		logIn(user);
		// The header shown to a logged-in user opens the account screen.
		menu.get().findViewById(R.id.login_after).performClick();
		return follow(AccountActivity.class);
	}

	/** The value shown in the account screen's row with this title. */
	private static TextView row(AccountActivity account, int title) {
		// Each row is tagged with its title's string id, and its text2 view holds the value.
		return (TextView) account.findViewById(R.id.container).findViewWithTag(title).findViewById(R.id.text2);
	}

	/** The network goes up or down, and the system tells the app so. */
	private static void networkChanges(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A wifi network that is connected or disconnected, as the shadow reports it to the app.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		// The broadcast is queued; idling for 100 ms lets the receivers run before the test goes
		// on.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleFor(100);
	}

	/** The start of this service that the app asked for. */
	private static Intent startedService(Class<? extends Service> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Each call takes the next start off the queue, so starts of other services skipped here
		// are gone for later calls.
		while (intent != null && !intent.getComponent().getClassName().equals(type.getName())) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// Fails the test if the app never started this service.
		assertTrue(type.getSimpleName() + " started", intent != null);
		return intent;
	}

	/** A reply with code 200 and this data, handed to the page as its base class hands it on. */
	private static void reply(Fragment page, int requestCode, String data) {
		// Built as the base class builds a message for the page's callback, with the data as the
		// reply text.
		AsyncTaskMessage message = new AsyncTaskMessage();
		message.what = 1;
		message.requestCode = requestCode;
		message.result = data;
		// networkCallBack is called by reflection, so no request has to reach the server.
		ReflectionHelpers.callInstanceMethod(page, "networkCallBack", ClassParameter.from(AsyncTaskMessage.class, message));
	}

	private static int items(ListView list) {
		// The footer (the loading row) is not a list item.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static JSONObject logInOnServer(User user, String password) throws Exception {
		// The password goes as its MD5 hash; the reply's data is the profile the server holds.
		return post(ACCOUNT_API, new JSONObject().put("code", 2001).put("mobile", user.getPhoneno())
				.put("password", MD5.MD5Encode(password))).getJSONObject("data");
	}

	/** The number of the seed user 1's comments (2024) or of the replies to them (2025) on the server. */
	private static int myComments(int code) {
		// Called inside waitUntil's lambdas, so the checked JSONException is turned into an
		// AssertionError.
		try {
			return post(CONTENT_API, new JSONObject().put("code", code).put("len", 20).put("offset", 0)
					.put("token", WANG.getToken())).getJSONObject("data").getInt("numFound");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}
}
