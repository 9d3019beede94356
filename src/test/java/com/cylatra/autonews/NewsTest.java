/*
 * Exercises the news tab end to end with Robolectric. It covers a channel's list with its headline
 * banner, paging and pull-to-reload, the offline cache, a news page with read marking and
 * favourites, and the comment screens with posting, replies, likes and bad replies. The helpers
 * chain together: newsTab builds MainActivity on the news tab and takes the tab's activity from
 * the LocalActivityManager. channel polls that activity's fragments for the NewsChannel of a page
 * name until its list holds a given count. comments opens the comments of news 1002 from its page.
 * items counts the wrapped adapter, so header and footer rows are left out.
 */
package com.cylatra.autonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylatra.autonews.db.NewsStoreDao;
import com.cylatra.autonews.db.UserDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.CommentBean;
import com.cylatra.autonews.domain.User;
import com.cylatra.autonews.ui.CommentActivity;
import com.cylatra.autonews.ui.MainActivity;
import com.cylatra.autonews.ui.NewCommentActivity;
import com.cylatra.autonews.ui.account.AccountLoginActivity;
import com.cylatra.autonews.ui.news.NewsChannel;
import com.cylatra.autonews.ui.news.NewsDetailExActivity;
import com.cylatra.autonews.ui.news.SlidingMenuAboveNews;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.view.news.NewsItemView;

/** Jobs 3-5: a channel's news list, a news item's page with favourites, and its comments. */
public class NewsTest extends AppTest {
	/**
	 * The title of the channel's first news item, which is also expected in its page and in
	 * favourites.
	 */
	private static final String FIRST = "一汽-大众新款速腾正式上市 售价13.18万起";

	/** The news tab that MainActivity's first tab starts. */
	private static SlidingMenuAboveNews newsTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("i7", MainActivity.TYPE_NEWS)).setup().get();
		// The news tab runs as an embedded activity under TAG_01, reached through the group's
		// LocalActivityManager.
		return (SlidingMenuAboveNews) main.getLocalActivityManager().getActivity(MainActivity.TAG_01);
	}

	/** The list of the tab's channel with that page name, once it shows the given number of news. */
	private static ListView channel(SlidingMenuAboveNews tab, String pageName, int count) {
		ListView[] list = new ListView[1];
		waitUntil(pageName + " with " + count + " news", () -> {
			for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
				// The loop keeps the last matching fragment, and list[0] is set again on every
				// poll, so a fragment replaced between polls is picked up.
				if (f instanceof NewsChannel && pageName.equals(((NewsChannel) f).getPageName())) {
					list[0] = (ListView) f.getView().findViewById(android.R.id.list);
				}
			}
			// A null list or a count other than the one asked for keeps the wait going.
			return list[0] != null && items(list[0]) == count;
		});
		return list[0];
	}

	private static int items(ListView list) {
		// The cast holds only while the list has a header or footer, since a ListView wraps its
		// adapter in a HeaderViewListAdapter only then.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The first news row on the screen (below the headline banner). */
	private static NewsItemView firstRow(ListView list) {
		// A first child that is not a NewsItemView is taken as the banner, and then the first news
		// is child 1.
		return (NewsItemView) list.getChildAt(list.getChildAt(0) instanceof NewsItemView ? 0 : 1);
	}

	/** Slow drags of a finger up the list until its last news row shows (the footer follows it). */
	private static void scrollToEnd(ListView list) {
		// Stops once the last visible position reaches count - 2, the last news row before the
		// footer, or after 50 drags. Each drag moves the finger 300 pixels up, starting 10 pixels
		// above the bottom.
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 2; i++) {
			drag(list, list.getWidth() / 2f, list.getHeight() - 10, list.getWidth() / 2f, list.getHeight() - 310);
		}
	}

	@Test
	public void channelShowsTheServersNewsHeadlinesAndNextPageAndPullReloads() {
		// The first page holds 20 news.
		ListView list = channel(newsTab(), "channel_1", 20);
		assertEquals(FIRST, firstRow(list).image3Title.getText().toString());
		ImageView picture = (ImageView) ((ViewGroup) list.getChildAt(0).findViewById(R.id.flipper)).getChildAt(0);
		waitUntil("the headline picture", () -> picture.getDrawable() != null);
		tap(picture);
		// The headline tap starts the news page with the docId inside a data bundle.
		int docId = nextStarted().getBundleExtra("data").getInt("docId");
		assertTrue("a headline of the channel", docId == 1001 || docId == 1002 || docId == 1003);

		scrollToEnd(list);
		// The second page adds 4 news, from 20 to 24.
		waitUntil("the second page", () -> items(list) == 24);
		// the short page was the last: the footer goes, and reaching the end again only says so
		assertEquals(0, list.getFooterViewsCount());
		scrollToEnd(list);
		assertEquals("已经是最后一条了", ShadowToast.getTextOfLatestToast());

		// Goes back to the top so that the pull starts at the head of the list.
		list.setSelection(0);
		idleFor(100);
		// Dragging the list's parent 890 pixels down is the pull that reloads, bringing back the
		// 20 of a first page and the footer.
		drag((View) list.getParent(), list.getWidth() / 2f, 10, list.getWidth() / 2f, 900);
		waitUntil("the first page again", () -> items(list) == 20);
		assertEquals(1, list.getFooterViewsCount());
	}

	/**
	 * The headline banners turn on timer threads (java.util.Timer's "Timer-n", waiting timed for the next turn; an
	 * idle timer waits untimed), which end when the screen closes.
	 */
	@Test
	public void headlineTimersEndWhenTheScreenCloses() {
		// Threads alive before the screen opens are excluded, so timers from earlier tests are not
		// counted.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		BooleanSupplier turning = () -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> !before.contains(t)
				&& t.getName().startsWith("Timer-") && t.getState() == Thread.State.TIMED_WAITING);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("i7", MainActivity.TYPE_NEWS)).setup();
		channel((SlidingMenuAboveNews) main.get().getLocalActivityManager().getActivity(MainActivity.TAG_01), "channel_1", 20);
		// Only TIMED_WAITING timers count as turning, since an idle timer waits untimed.
		assertTrue(turning.getAsBoolean());
		// Taking the controller through pause, stop and destroy closes the screen, and after that
		// the new timer threads must end.
		main.pause().stop().destroy();
		waitUntil("the timers to end", () -> !turning.getAsBoolean());
	}

	@Test
	public void channelTabShowsThatChannelsNews() {
		SlidingMenuAboveNews tab = newsTab();
		channel(tab, "channel_1", 20);
		// The strip's first child holds the channel tabs, and the test expects the second of them
		// to be the industry channel.
		ViewGroup strip = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.tabstrip)).getChildAt(0);
		assertEquals("行业", ((TextView) strip.getChildAt(1)).getText().toString());
		strip.getChildAt(1).performClick();
		// channel_36 holds 3 news, fewer than a page.
		ListView list = channel(tab, "channel_36", 3);
		assertEquals("6月汽车销量榜：朗逸再度登顶轿车榜首", firstRow(list).image0Title.getText().toString());
		assertEquals("fewer news than a page: nothing more to load", 0, list.getFooterViewsCount());
	}

	@Test
	public void loadMoreTappedTwiceAddsTheNextPageOnce() {
		ListView list = channel(newsTab(), "channel_1", 20);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the adapter's last item, and getView builds that row so it can be clicked
		// directly.
		View more = rows.getView(rows.getCount() - 1, null, list);
		more.performClick();
		// The second tap comes before the first request can return.
		more.performClick();
		// requests run one after another: once a news page opened next has its news, the taps' requests are over
		WebView next = (WebView) Robolectric.buildActivity(NewsDetailExActivity.class, newsPage(1001)).setup().get()
				.findViewById(R.id.webview);
		waitUntil("the page opened next", () -> shadowOf(next).getLastLoadDataWithBaseURL() != null);
		// 24 rather than 28, so the second tap added nothing.
		assertEquals(24, items(list));
	}

	@Test
	public void withoutNetworkTheChannelShowsItsCachedFirstPage() {
		channel(newsTab(), "channel_1", 20);
		// A null active network puts the app offline, so the channel built next must show the
		// first page from the cache.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(FIRST, firstRow(channel(newsTab(), "channel_1", 20)).image3Title.getText().toString());
	}

	@Test
	public void tappedNewsOpensItsPageIsShownReadAndGoesToFavourites() {
		ListView list = channel(newsTab(), "channel_1", 20);
		tap(firstRow(list));
		NewsDetailExActivity detail = follow(NewsDetailExActivity.class);
		WebView page = (WebView) detail.findViewById(R.id.webview);
		// The news body arrives through loadDataWithBaseURL, which the WebView shadow records.
		waitUntil("the news page", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(FIRST));
		idleFor(100);
		// Back on the list, the opened news title is drawn in the read grey.
		assertEquals(Color.parseColor("#999999"), firstRow(list).image3Title.getCurrentTextColor());

		TextView store = (TextView) detail.findViewById(R.id.btn_store);
		// The first click stores the news and relabels the button, and the second click takes it
		// out of favourites.
		assertTrue(store.performClick());
		assertEquals(FIRST, NewsStoreDao.getInstance().getNewsStoreBean().get(0).title);
		assertEquals("已收藏", store.getText().toString());
		assertTrue(store.performClick());
		assertFalse(NewsStoreDao.getInstance().hasStored(1001));
	}

	/** What a list hands the news page of that docId. */
	private static Intent newsPage(int docId) {
		Bundle data = new Bundle();
		data.putInt("docId", docId);
		return new Intent().putExtra("data", data);
	}

	@Test
	public void newsPageLeftBeforeItsNewsCameShowsNothing() {
		WebView read = (WebView) Robolectric.buildActivity(NewsDetailExActivity.class, newsPage(1001)).setup().get()
				.findViewById(R.id.webview);
		waitUntil("a page read before", () -> shadowOf(read).getLastLoadDataWithBaseURL() != null);
		// Only create() runs, with no start or resume, before back is pressed, so the page is left
		// while its request may still be under way.
		NewsDetailExActivity left = Robolectric.buildActivity(NewsDetailExActivity.class, newsPage(1002)).create().get();
		left.onBackPressed();
		// requests run one after another: once the page opened next has its news, the left one's request is over
		WebView next = (WebView) Robolectric.buildActivity(NewsDetailExActivity.class, newsPage(1002)).setup().get()
				.findViewById(R.id.webview);
		waitUntil("the page opened next", () -> shadowOf(next).getLastLoadDataWithBaseURL() != null);
		// The left page's WebView never received any data.
		assertNull(shadowOf((WebView) left.findViewById(R.id.webview)).getLastLoadDataWithBaseURL());
	}

	private static void logIn() {
		// The same user is saved in UserDao and set in CacheUtil, and the comments below are
		// posted as this user.
		User user = new User(1, "车友小王", "13800138000", 3, 301, 0, 1, "1990-05-01", "token-13800138000", "", 0);
		UserDao.getInstance().save(user);
		CacheUtil.setUser(user);
	}

	/** The comments of news 1002, opened from its page, once they have shown. */
	private static ListView comments() {
		Bundle data = new Bundle();
		data.putInt("docId", 1002);
		NewsDetailExActivity detail = Robolectric.buildActivity(NewsDetailExActivity.class,
				new Intent().putExtra("data", data)).setup().get();
		// The comment button opens the comment screen of the same docId.
		assertTrue(detail.findViewById(R.id.btn_comment).performClick());
		ListView list = (ListView) follow(CommentActivity.class).findViewById(R.id.listview);
		// The wait asks for a HeaderViewListAdapter because items casts to one, and for at least
		// one comment.
		waitUntil("the comments", () -> list.getAdapter() instanceof HeaderViewListAdapter && items(list) > 0);
		idleFor(100);
		return list;
	}

	private static CommentBean comment(ListView list, int position) {
		// Reads the bean from the adapter rather than from the laid-out row.
		return (CommentBean) list.getAdapter().getItem(position);
	}

	private static String shown(ListView list, int position, int id) {
		// Indexes laid-out children, so the position matches the list's order only while the list
		// is scrolled to the top.
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	private static void send(ListView list, String text) {
		((EditText) list.getRootView().findViewById(R.id.comment)).append(text);
		// append keeps any text already in the field, so a reply prefix set by an item tap stays
		// in front.
		assertTrue(list.getRootView().findViewById(R.id.btn_send).performClick());
	}

	@Test
	public void postedCommentAndReplyShowInTheListAndALikeCountsOnce() {
		logIn();
		ListView list = comments();
		int before = items(list);
		send(list, "动力够用，推荐！");
		waitUntil("the new comment", () -> items(list) == before + 1);
		// The new comment is shown first, at row 0.
		assertEquals("动力够用，推荐！", shown(list, 0, R.id.content));

		ListView again = comments();
		assertEquals("动力够用，推荐！", comment(again, 0).content);
		assertEquals("车友小王", comment(again, 0).nickname);
		// a reply: tapping a comment starts the text with "@name:"
		again.performItemClick(again.getChildAt(1), 1, 1);
		String name = comment(again, 1).nickname;
		send(again, "同感");
		waitUntil("the reply", () -> items(again) == before + 2);
		// The row shows the reply as @name, two spaces and the text, while the stored content
		// below holds only the text, with the parent's nickname in replys.
		assertEquals("@" + name + "  同感", shown(again, 0, R.id.content));

		ListView third = comments();
		assertEquals("同感", comment(third, 0).content);
		assertEquals(name, comment(third, 0).replys.get(0).nickname);
		// Two clicks on the like button must raise zan by one only, both on screen and on a
		// freshly opened list.
		int zan = comment(third, 1).zan;
		TextView like = (TextView) third.getChildAt(1).findViewById(R.id.zan);
		assertTrue(like.performClick());
		assertTrue(like.performClick());
		idleFor(100);
		assertEquals(String.valueOf(zan + 1), shown(third, 1, R.id.zan));
		assertEquals(zan + 1, comment(comments(), 1).zan);
	}

	@Test
	public void sendingAsksLoggedOutUsersToLogInAndRefusesAnEmptyComment() {
		ListView list = comments();
		send(list, "好");
		// Logged out, sending starts the login screen instead of posting.
		assertEquals(AccountLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		logIn();
		((EditText) list.getRootView().findViewById(R.id.comment)).setText("");
		int before = items(list);
		// A field of only spaces counts as empty.
		send(list, "   ");
		// refused on the phone: the toast is there at once, before any request could have come back
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		// A freshly opened comment list has the same count, so nothing was posted.
		assertEquals(before, items(comments()));
	}

	/** A comment screen handed a reply to its request as the base class hands it. */
	private static void reply(CommentActivity screen, int requestCode, String result) throws Exception {
		// what 1, a request code and the reply text make up the message that the private
		// networkCallBack receives, and reflection reaches that method.
		AsyncTaskMessage message = new AsyncTaskMessage();
		message.what = 1;
		message.requestCode = requestCode;
		message.result = result;
		java.lang.reflect.Method callBack = CommentActivity.class.getDeclaredMethod("networkCallBack",
				AsyncTaskMessage.class);
		callBack.setAccessible(true);
		callBack.invoke(screen, message);
	}

	@Test
	public void commentPagesThatAreNotJsonOnlyShowTheDataError() throws Exception {
		CommentActivity screen = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("docId", 1002))
				.setup().get();
		String error = screen.getString(R.string.error_data);
		// Request code 1 is the list load, and a reply that is not JSON only raises the data error
		// toast.
		reply(screen, 1, "<html>");
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) screen.findViewById(R.id.listview);
		waitUntil("the comments", () -> list.getAdapter() != null);
		int before = items(list);
		ShadowToast.reset();
		// Request code 3 with a bad reply also only raises the toast and leaves the list
		// unchanged.
		reply(screen, 3, "<html>");
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		assertEquals(before, items(list));
	}

	@Test
	public void commentPostedWhenTheListFailedToLoadShowsAlone() {
		logIn();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so that it can be restored after the offline load.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		CommentActivity screen = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("docId", 1002))
				.setup().get();
		String failed = screen.getString(R.string.error_net);
		// The screen's first load ends in the network error toast.
		waitUntil("the failed load", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(connectivity).setActiveNetworkInfo(online);
		ListView list = (ListView) screen.findViewById(R.id.listview);
		send(list, "外观很耐看");
		// The posted comment becomes the list's only row, though the list itself never loaded.
		waitUntil("the new comment", () -> list.getAdapter() != null && items(list) == 1);
		assertEquals("外观很耐看", shown(list, 0, R.id.content));
	}

	@Test
	public void replyWrittenOnItsOwnScreenIsSentAndBroadcast() {
		logIn();
		CommentBean[] got = new CommentBean[1];
		// Listens on the local broadcast action comment_su and keeps the comment bean that it
		// carries.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got[0] = (CommentBean) intent.getSerializableExtra("bean");
			}
		}, new IntentFilter("comment_su")); // the action MyCommentFragment listens for
		// as MyReplyFragment starts it for a reply to comment 5 of news 1002
		NewCommentActivity screen = Robolectric.buildActivity(NewCommentActivity.class, new Intent()
				.putExtra("comment", "@车友小王:").putExtra("docId", 1002).putExtra("parentId", 5)
				.putExtra("original", "广汽丰田汉兰达推出7座精英版 售23.98万")).setup().get();
		((EditText) screen.findViewById(R.id.comment)).append("油耗还行");
		assertTrue(screen.findViewById(R.id.btn_send).performClick());
		waitUntil("the broadcast", () -> got[0] != null);
		// The content joins the prefilled comment extra with the typed text.
		assertEquals("@车友小王:油耗还行", got[0].content);
		// Sending closes the reply screen.
		assertTrue(screen.isFinishing());
		// The reply also heads the comments of news 1002.
		assertEquals("@车友小王:油耗还行", comment(comments(), 0).content);
	}
}
