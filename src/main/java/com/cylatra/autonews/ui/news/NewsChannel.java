/*
 * Shows one news channel as a pull-to-refresh list with an image carousel header and a load-more
 * footer. onCreateView builds the views, then either fetches the first page (request code 1) or
 * rebuilds the list from the saved Bundle. Pull-down refresh uses code 2 and load-more uses code
 * 3; getDataFromNet sends each request and networkCallBack handles the reply. A parsed first or
 * refresh page replaces the list and overwrites the channel's cached news and ads in NewsDao and
 * AdDao, which getDataFromDao reads when offline or when a first load fails. mHandler runs the UI
 * follow-ups: ending the refresh, resetting the footer and showing the new-items prompt.
 */
package com.cylatra.autonews.ui.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.AdDao;
import com.cylatra.autonews.db.NewsDao;
import com.cylatra.autonews.domain.AdBean;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.NewsData;
import com.cylatra.autonews.domain.NewsItem;
import com.cylatra.autonews.ui.adapter.NewsListAdapter;
import com.cylatra.autonews.ui.base.BaseNetWorkFragment;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.NetUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.cylatra.autonews.view.ImageTurnsView;
import com.cylatra.autonews.view.pulltorefresh.PullToRefreshBase;
import com.cylatra.autonews.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsChannel extends BaseNetWorkFragment {
	protected PullToRefreshListView listView;
	private RelativeLayout tailView;
	private ArrayList<NewsItem> newsItems;
	private NewsListAdapter adapter;
	private ImageTurnsView imageTrunView;
	private NewsData newsData;
	private final int MSG_DISMISS_PROMPT = 20;
	private final int MSG_SHOW_PROMPT = 21;
	/**
	 * Page size sent as "len"; a reply whose numFound is below it (e.g. 12 < 20) marks the channel
	 * fully loaded.
	 */
	private int numToLoad = 20;
	/**
	 * Set by the first refreshHead call and kept across state restores, so the tab-selection
	 * refresh happens once per fragment.
	 */
	private boolean mHasRefresh = false;
	/**
	 * True once a short page arrives. While it is set, reaching the last row shows a toast instead
	 * of requesting more, and only a pull-down refresh clears it.
	 */
	private boolean allLoad = false;
	private ArrayList<AdBean> adBeanList;
	private String channelId = "";
	private TextView mUpdatePrompt;
	/**
	 * Id of the top item before a pull-down refresh; networkCallBack counts the refreshed items
	 * that come before it.
	 */
	private int mLastPos = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// Default page name; setpageName in initUI replaces it for known channel ids.
		PageName=ConstantUtil.CHANNEL_1;
		view = inflater.inflate(R.layout.fragment_channel, container, false);
		initUI();
		setData();
		onAction();

		// A Bundle is present only when the fragment is recreated, so the saved list is reused
		// instead of loading again.
		if (savedInstanceState == null) {
			initData();
		} else {
			restoreState(savedInstanceState);
		}
		return view;
	}

	@SuppressWarnings("unchecked")
	private void restoreState(Bundle savedInstanceState) {
		allLoad = savedInstanceState.getBoolean("allLoad");
		mHasRefresh = savedInstanceState.getBoolean("hasRefresh");
		// onSaveInstanceState always stores both "list" and "adlist", using empty lists when there
		// is nothing, so these reads get a list when the Bundle came from it.
		ArrayList<NewsItem> data = (ArrayList<NewsItem>) savedInstanceState.getSerializable("list");
		adapter = new NewsListAdapter(getActivity(), data);
		listView.setAdapter(adapter);
		// The new view starts with the footer that setData added, so it is removed again when the
		// saved state says every page has arrived.
		if (allLoad)
			listView.getRefreshableView().removeFooterView(tailView);
		if (adapter.getCount() == 0) {
			showNetErrorBg(listView);
		}
		adBeanList = (ArrayList<AdBean>) savedInstanceState.getSerializable("adlist");
		setImgUrl(adBeanList);
	}

	/**
	 * Maps the numeric channel argument to its page-name constant, which SlidingMenuAboveNews
	 * matches to find this fragment. An id not listed keeps CHANNEL_1, and a non-numeric id makes
	 * parseInt throw.
	 */
	private void setpageName() {
		if (Integer.parseInt(channelId) == 1)
			PageName = ConstantUtil.CHANNEL_1;
		else if (Integer.parseInt(channelId) == 29)
			PageName = ConstantUtil.CHANNEL_29;
		else if (Integer.parseInt(channelId) == 2)
			PageName = ConstantUtil.CHANNEL_2;
		else if (Integer.parseInt(channelId) == 27)
			PageName = ConstantUtil.CHANNEL_27;
		else if (Integer.parseInt(channelId) == 33)
			PageName = ConstantUtil.CHANNEL_33;
		else if (Integer.parseInt(channelId) == 36)
			PageName = ConstantUtil.CHANNEL_36;
	}

	@SuppressLint("HandlerLeak")
	private void initUI() {
		loadingView = (LoadingLayout) view.findViewById(R.id.loadingview);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview);
		tailView = (RelativeLayout) View.inflate(getActivity(), R.layout.pull_down_foot, null);
		// The creator must set the channelId argument (SlidingMenuAboveNews does so in getItem)
		// before setpageName below parses it.
		channelId = getArguments().getString("channelId");
		mUpdatePrompt = (TextView) view.findViewById(R.id.text_prompt);
		setpageName();
		imageTrunView = new ImageTurnsView(mContext);
	}

	@SuppressLint("HandlerLeak")
	private void setData() {
		// The footer starts hidden (hideListFooter below) and is shown once cached items exist or
		// a load-more starts.
		listView.getRefreshableView().addFooterView(tailView);
		listView.getRefreshableView().addHeaderView(imageTrunView);
		newsItems = new ArrayList<NewsItem>();
		adapter = new NewsListAdapter(getActivity(), newsItems);
		listView.setAdapter(adapter);
		hideListFooter();
		// Message codes 1 to 3 reuse the request codes, sent by refreshHeadAndFooterAfterError
		// when a load cannot go out; 20 and 21 show and hide the top prompt.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 1: first load, 2: pull-down refresh
				case 1:
				case 2:
					listView.onRefreshComplete();
					break;
				// 3: load more at the footer
				case 3:
					resetListFooter();
					showListFooter();
					break;
				case MSG_DISMISS_PROMPT: {
					if (getActivity() != null) {
						Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.top_prompt_out);
						ani.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								mUpdatePrompt.setVisibility(View.GONE);
							}

						});
						mUpdatePrompt.startAnimation(ani);
					}
					break;
				}
				case MSG_SHOW_PROMPT: {
					// arg1 is the count of new items; zero shows nothing.
					if (msg.arg1 > 0) {
						String text = null;
						if (getActivity() != null) {
							text = String.format(getActivity().getString(R.string.prompt_update_items), msg.arg1);
						}
						mUpdatePrompt.setText(text);
						mUpdatePrompt.setVisibility(View.VISIBLE);
						mUpdatePrompt.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.top_prompt_in));
						// Dropping any pending dismiss restarts the timer, so the prompt stays up
						// for 2000 ms after the latest refresh.
						mHandler.removeMessages(MSG_DISMISS_PROMPT);
						mHandler.sendEmptyMessageDelayed(MSG_DISMISS_PROMPT, 2000);
					}
					break;
				}
				default:
					break;
				}
			}
		};
	}

	private void onAction() {
		loadingView.findViewById(R.id.click_to_load).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initData();
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				allLoad = false;
				// 防止多次添加的bug
				listView.getRefreshableView().removeFooterView(tailView);
				listView.getRefreshableView().addFooterView(tailView);
				// Records the current top item id before reloading, for the new-items count in
				// networkCallBack.
				NewsItem item = adapter.getItem(0);
				if (item != null) {
					mLastPos = item.id;
				}
				loadData(2);
			}
		});

		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// 显示最后一个
						if (!allLoad) {
							loadData(3);
						} else {
							ToastUtil.showToastShort(getActivity().getString(R.string.last_item_show));
						}
					}
				});

		tailView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setListFooterLoading();
				loadData(3);
			}
		});
	}

	/**
	 * When online, shows the progress view and requests the first page; when offline, fills the
	 * list from the cache at once.
	 */
	private void initData() {
		if (NetUtil.netIsConnect()) {
			showNetProgress(listView);
			getDataFromNet(1);
		} else {
			getDataFromDao();
			// Runs 500 ms later on the list's message queue, after getDataFromDao has set the
			// adapter.
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					listView.setRefreshing(false);
				}
			}, 500);
		}
	}

	/**
	 * Builds a new adapter from this channel's cached items; if the cache read throws
	 * JSONException, the previous adapter is set again. It also puts the cached ads in the
	 * carousel and ends any refresh.
	 */
	private void getDataFromDao() {
		NewsDao newDao = NewsDao.getInstance();
		try {
			adapter = new NewsListAdapter(getActivity(), newDao.getNewsItemsByChannelId(channelId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listView.setAdapter(adapter);
		if (adapter.getCount() > 0) {
			hideNetErrorBg(listView);
			showListFooter();
		} else {
			showNetErrorBg(listView);
			ToastUtil.showToastShort(getActivity().getString(R.string.net_error));
		}
		AdDao adDao = AdDao.getInstance();
		try {
			adBeanList = adDao.getNewsItemsByChannelId(channelId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setImgUrl(adBeanList);
		listView.onRefreshComplete();
	}

	/**
	 * Called before a request goes out. Only load-more shows the footer spinner, since codes 1 and
	 * 2 use the progress view or the pull header.
	 */
	@Override
	protected void onPreExecute(int requestCode) {
		if (requestCode == 3) {
			setListFooterLoading();
			showListFooter();
		}
	}

	/**
	 * Builds the request JSON from the channel, the page size and an offset, and posts it under
	 * the form key "info". The reply reaches networkCallBack with the same code.
	 */
	private void getDataFromNet(int requestcode) {
		// A page still on its way is not asked for again.
		if (isRunning(requestcode)) {
			return;
		}
		JSONObject obj = new JSONObject();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			obj.put("code", 1201);
			obj.put("channel", channelId);
			obj.put("len", numToLoad);
			obj.put("ltime", 0);
			switch (requestcode) {
			case 1:
			case 2:
				obj.put("offset", 0);
				break;
			case 3:
				// The offset is the number of items already held; for example, with 40 items shown
				// the request carries offset 40 and len 20.
				obj.put("offset", adapter.getCount());
				break;
			default:
				break;
			}
			params.put("info", obj.toString());
			requestPostAsyncRequest(requestcode, "http://app.news-api.example/v1.1/", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by SlidingMenuAboveNews when this tab is selected; only the first call shows the pull
	 * header and loads with code 2.
	 */
	public void refreshHead() {
		if (!mHasRefresh) {
			mHasRefresh = true;
			listView.setRefreshing();
			loadData(2);
		}
	}

	/**
	 * When offline, shows the error background if nothing is listed, or otherwise sends the code
	 * to mHandler to reset the refresh header or footer, then shows a toast.
	 */
	private void loadData(int requestcode) {
		if (NetUtil.netIsConnect()) {
			getDataFromNet(requestcode);
		} else {
			if (adapter == null || adapter.getCount() == 0)
				showNetErrorBg(listView);
			else
				refreshHeadAndFooterAfterError(requestcode);
			if (getActivity() != null) {
				ToastUtil.showToastShort(getActivity().getString(R.string.net_error));
			}

		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);

	}

	/**
	 * Saves the list, the ads and the flags that restoreState reads back, always writing both
	 * lists and using empty ones when absent.
	 */
	@Override
	public void onSaveInstanceState(Bundle saveBundle) {
		if (adapter != null && adapter.newsList != null && adapter.newsList.size() != 0)
			saveBundle.putSerializable("list", adapter.newsList);
		else {
			ArrayList<NewsItem> list = new ArrayList<NewsItem>();
			saveBundle.putSerializable("list", list);
		}
		if (adBeanList != null && adBeanList.size() != 0)
			saveBundle.putSerializable("adlist", adBeanList);
		else {
			ArrayList<NewsItem> list = new ArrayList<NewsItem>();
			saveBundle.putSerializable("adlist", list);
		}

		saveBundle.putBoolean("allLoad", allLoad);
		saveBundle.putBoolean("hasRefresh", mHasRefresh);
		super.onSaveInstanceState(saveBundle);
	}

	/**
	 * The request code doubles as the Handler message code: 1 or 2 ends the pull refresh, and 3
	 * resets the footer to its tap-to-load state.
	 */
	private void refreshHeadAndFooterAfterError(int state) {
		mHandler.sendEmptyMessage(state);
	}

	/**
	 * 显示FOOTER
	 */
	private void showListFooter() {
		tailView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏FOOTER
	 */
	private void hideListFooter() {
		tailView.setVisibility(View.GONE);
	}

	private void setListFooterLoading() {
		tailView.setVisibility(View.VISIBLE);
		tailView.findViewById(R.id.loding).setVisibility(View.VISIBLE);
		tailView.findViewById(R.id.clicktoload).setVisibility(View.GONE);
	}

	/**
	 * 重置FOOTER
	 */
	private void resetListFooter() {
		tailView.setVisibility(View.VISIBLE);
		tailView.findViewById(R.id.loding).setVisibility(View.GONE);
		tailView.findViewById(R.id.clicktoload).setVisibility(View.VISIBLE);
	}

	/**
	 * A null or empty list returns early and keeps whatever the carousel already shows.
	 */
	private void setImgUrl(final List<AdBean> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		imageTrunView.initView(list, true);
		imageTrunView.setOnImgClickListener(new ImageTurnsView.OnImgClickListener() {

			@Override
			public void onClick(int index) {
				// index is the carousel position, so it follows the order of the list given to
				// initView.
				AdBean item = list.get(index);
				Intent intent = new Intent(getActivity(), NewsDetailExActivity.class);
				Bundle mBundle = new Bundle();
				// docId is parsed to an int, so a non-numeric docId makes parseInt throw.
				mBundle.putInt("docId", Integer.parseInt(item.docId));
				intent.putExtra("data", mBundle);
				intent.putExtra(ConstantUtil.INTENT_URL, item.imgsrc);
				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * Handles replies for the three request codes. A what of 1 means a result arrived to parse;
	 * any other value takes the fallback branches.
	 */
	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		switch (message.requestCode) {
		case 1:
		case 2:
			if (message.what == 1) {
				try {
					newsData = new NewsData(message.result);
				} catch (JSONException e) {
					if (message.requestCode == 1) {
						e.printStackTrace();
						ToastUtil.showToastLong(getActivity().getString(R.string.error_data));
					}
				}
				if (newsData != null) {
					// The cache rewrite is posted to mHandler so it runs after this callback. It
					// deletes and then saves the channel's news and ads, so the cache holds only
					// the latest first page.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							NewsDao newDao = NewsDao.getInstance();
							AdDao adDao = AdDao.getInstance();
							newDao.deleteById(channelId);
							adDao.deleteById(channelId);
							newDao.save(newsData.data.newsList, channelId);
							adDao.save(newsData.data.adList, channelId);
						}
					});

					// A reply with fewer found items than numToLoad ends paging and drops the
					// footer.
					if (newsData.data.numFound < numToLoad) {
						allLoad = true;
						listView.getRefreshableView().removeFooterView(tailView);
					}
					newsItems = newsData.data.newsList;
					adBeanList = newsData.data.adList;
					setImgUrl(newsData.data.adList);
					adapter.setNewList(newsItems);
					adapter.notifyDataSetChanged();
					// An empty first load shows the error background; an empty refresh hides it
					// and leaves the list empty.
					if (adapter.getCount() <= 0) {
						if (message.requestCode == 1)
							showNetErrorBg(listView, true);
						else
							hideNetErrorBg(listView);
					} else {
						hideNetErrorBg(listView);
					}
				} else {
					// With no parsed data, a first load falls back to the cache, and a refresh
					// keeps the current list.
					if (message.requestCode == 1)
						getDataFromDao();
				}
			} else {
				if (message.requestCode == 1)
					getDataFromDao();
			}
			listView.onRefreshComplete();
			// Counts the refreshed items ahead of the old top one. For example, an old top id of
			// 105 and new ids 108, 107, 106, 105 give 3; if that id is absent, the whole page
			// counts.
			if (2 == message.requestCode && newsData != null && newsData.data != null) {
				int count = 0;
				for (NewsItem item : newsData.data.newsList) {
					if (item.id == mLastPos) {
						break;
					} else {
						count++;
					}
				}
				// Only the latest pending prompt is kept, so rapid refreshes show a single count.
				Message msg = mHandler.obtainMessage(MSG_SHOW_PROMPT);
				msg.arg1 = count;
				mHandler.removeMessages(MSG_SHOW_PROMPT);
				msg.sendToTarget();
			}
			break;
		case 3:
			// Load-more appends the parsed items, and a page shorter than numToLoad, or with
			// numFound below it, ends paging. Any other result puts the footer back to
			// tap-to-load.
			if (message.what == 1) {
				NewsData newsData = null;
				try {
					newsData = new NewsData(message.result);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (newsData != null) {
					newsItems = newsData.data.newsList;
					if (newsData.data.numFound < numToLoad || newsItems.size() < numToLoad) {
						listView.getRefreshableView().removeFooterView(tailView);
						allLoad = true;
					}

					adapter.addNewList(newsItems);
					adapter.notifyDataSetChanged();
					hideListFooter();
				}
			} else
				resetListFooter();
			break;
		default:
			break;
		}
	}
}
