/*
 * Runs a keyword search screen that sends the keyword and a chosen search type to a server, then
 * shows car models and news results, with saved search history and hot keywords as starting
 * points. The overview area (history plus hot grid), an empty or error view and a result list swap
 * visibility through the show methods. initData asks for the first page (REQTYPE_ALL) and
 * refreshData asks for later pages (REQTYPE_NEW). Both responses come back through
 * networkCallBack, which builds the car header, appends news and decides through allLoad and the
 * list footer whether more pages can be asked for. The type picked in the popup is kept only as
 * the label text, which getType reads back for every request.
 */
package com.cylatra.autonews.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.HistryDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.domain.Histry;
import com.cylatra.autonews.domain.NewsData;
import com.cylatra.autonews.domain.NewsItem;
import com.cylatra.autonews.ui.adapter.SearchBrandModelAdaptor;
import com.cylatra.autonews.ui.adapter.SearchNewsListAdapter;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.cylatra.autonews.view.DrawerLayout;
import com.cylatra.autonews.view.dialog.AlertDialog;
import com.cylatra.autonews.view.fab.FloatButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class CarAndNewSearchActivity extends BaseNetWorkActivity {

	/**
	 * REQTYPE_ALL marks a first-page search and REQTYPE_NEW marks a next-page request. The codes
	 * select both the offset in getRequestData and the branch in networkCallBack.
	 */
	public static final String TAG = "CarAndNewSearchActivity";

	public static final int REQTYPE_ALL = 1;
	public static final int REQTYPE_NEW = 2;
	public static final int REQTYPE_CAR = 3;
	
	/**
	 * Page size sent as "len". A news page with fewer items than this is taken as the last page.
	 */
	public static final int NUMBER_LOAD = 20;

	private DrawerLayout mDrawerLayout;
	private View mResultView;

	private NewsData mNewsData;
	/**
	 * Car models from the latest first-page response. They are rebuilt on each such response and
	 * shown in part in the list header and in full in the drawer.
	 */
	private List<BrandModel> brandModels;

	private List<Histry> histries;

	private View mViewResult;
	/**
	 * Hot search keywords loaded from a string array resource, read by HotGridAdapter.
	 */
	private String[] string_xt;
	private GridView gridView_hot;
	private HotGridAdapter hotGridAdapter;
	private LinearLayout itemLayout;
	private SearchNewsListAdapter newsAdaptor;
	private LinearLayout loadingView;
	private LinearLayout mlayout;
	private LinearLayout hotLayout;
	private LinearLayout histryLayout;
	private ImageView mNoHistory;
	private ScrollView scrollView;
	private ListView listView;
	private LinearLayout listViewCar;
	private EditText editText;
	private FloatButton bar_right_btn;
	private TextView searchPrompt;
	private TextView clear;
	/**
	 * Set once a page comes back shorter than NUMBER_LOAD or empty. After that, scrolling to the
	 * end shows a toast instead of asking for more. Cleared by each new search in initData.
	 */
	private boolean allLoad = false;
	/**
	 * Updated on every scroll callback and read when scrolling stops, so loading starts only once
	 * the user lets go near the end.
	 */
	private boolean mLastItemVisible = false;
	private TextView mBtnMenu;
	/**
	 * Footer row of the result list. It switches between a click-to-load label and a loading
	 * indicator, and it is removed from the list when no more pages exist.
	 */
	private RelativeLayout tailView;
	private TextView poptext;
	/**
	 * Built lazily on the first tap of the type menu, then reused and toggled.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Turns paging on or off as a whole: the footer, the len/offset request fields and the scroll
	 * listener are all guarded by it.
	 */
	private boolean paging = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enter animation; the finish paths use the reverse pair.
		overridePendingTransition(R.anim.open_next, R.anim.close_main);
		setContentView(R.layout.brandmodelsserarch);
		PageName = ConstantUtil.SEARCH;
		initUI();
		onAction();
		initHistryData();
	}

	@SuppressLint("CutPasteId")
	private void initUI() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.view_container);
		mDrawerLayout.setMinDrawerMargin(0);
		mResultView = findViewById(R.id.layout_content);
		mNoHistory = (ImageView) findViewById(R.id.no_history);
		string_xt = getResources().getStringArray(R.array.xt);
		scrollView = (ScrollView) findViewById(R.id.pullscrollview);
		loadingView = (LinearLayout) findViewById(R.id.loadingview);
		itemLayout = (LinearLayout) findViewById(R.id.item_layout);
		mlayout = (LinearLayout) findViewById(R.id.layout);
		// mBtnMenu and poptext point to the same view: the popup writes the chosen type into
		// poptext, and getType reads it back through mBtnMenu.
		mBtnMenu = (TextView) findViewById(R.id.poptext);
		hotLayout = (LinearLayout) findViewById(R.id.hotlayout);
		histryLayout = (LinearLayout) findViewById(R.id.histrylayout);
		poptext = (TextView) findViewById(R.id.poptext);
		// Header container for car models, built in code and filled by setCarData for each
		// first-page response.
		listViewCar = new LinearLayout(this);
		listViewCar.setOrientation(LinearLayout.VERTICAL);
		listView = (ListView) findViewById(R.id.listview);
		mViewResult = findViewById(R.id.layout_result);
		gridView_hot = (GridView) findViewById(R.id.gridview_hot);
		searchPrompt = (TextView) findViewById(R.id.search_prompt);
		tailView = (RelativeLayout) View.inflate(mContext, R.layout.pull_down_foot, null);
		if (paging) {
			// Footer and header are added before setAdapter, as older ListView versions require.
			listView.addFooterView(tailView);
		}
		editText = (EditText) findViewById(R.id.edittext);
		bar_right_btn = (FloatButton) findViewById(R.id.bar_right_btn);
		clear = (TextView) findViewById(R.id.clear);
		newsAdaptor = new SearchNewsListAdapter(this);

		listView.addHeaderView(listViewCar);
		listView.setAdapter(newsAdaptor);

		hotGridAdapter = new HotGridAdapter(mContext);
		gridView_hot.setAdapter(hotGridAdapter);
		
		findViewById(R.id.back_left).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back arrow inside the all-cars drawer only closes the drawer and leaves the
				// activity open.
				if (mDrawerLayout.isDrawerOpen(mResultView)) {
					mDrawerLayout.closeDrawer(mResultView);
				}
			}
		});
	}

	
	/**
	 * 获取请求数据
	 * @param content
	 * @param requestcode 请求码
	 * @param type  请求类型
	 * @return
	 */
	private String getRequestData(String content, int requestcode, int type) {
		// Builds the JSON sent as the "info" parameter. For a next page the offset is the number
		// of news items already in the adapter, so header and footer are not counted. For example,
		// after pages of 20 and 20 the next request asks for offset 40, len 20.
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", 1700);
			obj.put("tag", type);
			obj.put("keyword", content);
			if (paging) {
				obj.put("len", NUMBER_LOAD);
				if (requestcode == REQTYPE_ALL) {
					obj.put("offset", 0);
				} else if (requestcode == REQTYPE_NEW) {
					obj.put("offset", newsAdaptor.getCount());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * 加载历史数据
	 */
	private void initHistryData() {
		// Reads the stored history. The result picks between the history labels and the no-history
		// image.
		histries = HistryDao.getInstance().getAll();
		if (histries.size() > 0) {
			createItem(histries);
			showHistry();
		} else {
			showNohistry();
		}
	}

	/**
	 * 加载热搜词数据
	 */
	private void initHotData() {
		if (string_xt.length > 0) {
			showHot();
		} else {
			showNohot();
		}
	}

	/**
	 * 装载历史记录label
	 * 
	 * @param histries
	 */
	private void createItem(List<Histry> histries) {

		if (itemLayout != null) {
			// Clears old labels first, so calling this again after the history changes does not
			// duplicate entries.
			itemLayout.removeAllViews();
		}
		for (Histry histry : histries) {

			View item = LayoutInflater.from(mContext).inflate(R.layout.brandsearchlist_item, null);

			TextView content = (TextView) item.findViewById(R.id.value);
			content.setText(histry.getContent());
			item.setTag(histry);
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a label re-runs that keyword without saving it to history again. The
					// adapter is cleared first because initData does not clear it.
					Histry histry = (Histry) v.getTag();
					editText.setText(histry.getContent());
					if (newsAdaptor != null) {
						newsAdaptor.clear();
					}
					initData(histry.getContent());
				}
			});
			itemLayout.addView(item);
		}
		if (histries.size() > 0) {
			// Hides the divider under the last label only.
			View view = itemLayout.getChildAt(histries.size() - 1);
			if (view != null) {
				view.findViewById(R.id.line).setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * 根据条件获取数据 热搜词
	 * @param content 请求内容
	 * */
	private void initData(String content) {
		// Callers clear the news adapter before calling this. This method only resets paging state
		// and sends the first-page request.
		mNoHistory.setVisibility(View.GONE);
		searchPrompt.setText(String.format(getString(R.string.search_result), content));
		// A new search pages from its start: the last search's page request is dropped, and the
		// footer that its last page removed comes back.
		cancelSingle(REQTYPE_NEW);
		allLoad = false;
		if (paging && listView.getFooterViewsCount() == 0) {
			listView.addFooterView(tailView);
			resetListFooter();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// The first page passes a progress text, while refreshData passes null.
		params.put("info", getRequestData(content, REQTYPE_ALL, getType()));
		requestPostAsyncRequest(REQTYPE_ALL, getString(R.string.progress_search), "http://api.example/v1.1/", params);
	}

	/**
	 * 获取类型
	 * @return 0 综合搜索   1 车款搜索   2 资讯搜索
	 */
	private int getType() {
		int tyeInt = 0;
		// Text of the type label: text_zx gives 2, text_ck gives 1, and any other text, including
		// the default, gives 0.
		String type = mBtnMenu.getText().toString();
		if (getString(R.string.text_zx).equals(type)) {
			tyeInt = 2;
		} else if (getString(R.string.text_ck).equals(type)) {
			tyeInt = 1;
		}
		return tyeInt;
	}

	/**
	 * 根据条件获取数据  刷新
	 * @param content 请求内容
	 */
	private void refreshData(String content) {
		// A page still on its way is not asked for again.
		if (isRunning(REQTYPE_NEW)) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("info", getRequestData(content, REQTYPE_NEW, getType()));
		requestPostAsyncRequest(REQTYPE_NEW, null, "http://api.example/v1.1/", params);
	}

	/**
	 * 执行搜索，保存历史记录
	 *@param content 搜索关键字
	*/
	private void editAndPopNet(String content) {
		// Used by the keyboard search action, hot keywords and the type popup: clears results,
		// searches and then records the keyword.
		if (newsAdaptor != null)
			newsAdaptor.clear();
		searchPrompt.setText(String.format(getString(R.string.search_result), content));
		initData(content);
		// History is read after initData, so the list trimmed here is the stored one before this
		// keyword is saved.
		List<Histry> allhistries = HistryDao.getInstance().getAll();
		// Keeps history at ten entries: when full, the oldest entry (the last of getAll, which
		// returns the newest first) is deleted before the new keyword is saved.
		if (allhistries.size() >= 10) {
			HistryDao.getInstance().deleteByContent(allhistries.get(allhistries.size() - 1).getContent());
		}
		HistryDao.getInstance().save(content);
		hideSoftKeyboard();
	}

	private void onAction() {

		// 监听键盘按钮事件
		editText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Reacts to the IME search action or a hardware search key. An empty box only
				// shows a hint toast. Other editor actions just hide the keyboard and return false
				// so default handling goes on.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH))) {
					if (v.getText().toString() == null || "".equals(v.getText().toString())) {
						ToastUtil.showToastLong(getString(R.string.brand_edit_hint_search));
					} else {
						String text = v.getText().toString();
						editAndPopNet(text);
					}
					handled = true;
				} else {
					hideSoftKeyboard();
				}
				return handled;
			}
		});

		//取消搜索事件
		bar_right_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While results or the empty/error view are shown, this button returns to the
				// history view. Otherwise it closes the screen.
				if (mViewResult.getVisibility() == View.VISIBLE || loadingView.getVisibility() == View.VISIBLE) {
					initHistryData();
				} else {
					hideSoftKeyboard();
					finish();
					overridePendingTransition(R.anim.open_main, R.anim.close_next);
				}
			}
		});

		// 清除历史记录
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog dialog = new AlertDialog(mContext, null, getString(R.string.text_qdqkm));
				dialog.setRightButton(getString(R.string.dialog_confirm), new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The delete runs in a posted runnable. Reloading history afterwards finds
						// the list empty and so shows the no-history image.
						handler.post(new Runnable() {

							@Override
							public void run() {
								HistryDao.getInstance().deleteAll();
								initHistryData();
								dialog.dismiss();
							}
						});
					}
				});
				dialog.show();
			}
		});

		// 点击加载更多
		tailView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The footer shows its loading state before the request. The response either
				// removes the footer or, on failure, returns it to click-to-load.
				setListFooterLoading();
				refreshData(editText.getText().toString());
			}
		});

		// 滑动加载更多
		if (paging) {
			listView.setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Loads only when scrolling has stopped with the end in view. Once allLoad is
					// set, the same gesture shows a "last item" toast instead.
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible) {
						if (!allLoad) {
							setListFooterLoading();
							refreshData(editText.getText().toString());
						} else {
							ToastUtil.showToastShort(getResources().getString(R.string.last_item_show));
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// totalItemCount includes the car header and the footer, so "end in view"
					// means reaching the item just before the last one. For example, 22 items
					// (header, 20 news, footer) with first 15 and 6 visible gives 21 >= 21, which
					// is true.
					mLastItemVisible = (totalItemCount > 0) && ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1));
				}
			});
		}

		mBtnMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports an analytics event name through the base class before opening the type
				// menu.
				MobclickOnEvent("shiftSe");
				showPopwindow();
			}
		});
	}

	// 返回事件
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish is followed by the exit animation that mirrors the one set in onCreate.
		finish();
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}

	private void showPopwindow() {
		// The first call builds the popup and shows it. Later calls toggle it between shown and
		// dismissed.
		if (mPopupWindow == null) {
			View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_drop_search, null);
			mPopupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

			final LinearLayout zhLayout = (LinearLayout) contentView.findViewById(R.id.alllayout);
			final LinearLayout newLayout = (LinearLayout) contentView.findViewById(R.id.newslayout);
			final LinearLayout carLayout = (LinearLayout) contentView.findViewById(R.id.carslayout);

			final TextView allTextView = (TextView) contentView.findViewById(R.id.alltext);
			final TextView newsTextView = (TextView) contentView.findViewById(R.id.newstext);
			final TextView carsTextView = (TextView) contentView.findViewById(R.id.carstext);

			zhLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each option writes its label into poptext, which is what getType reads, then
					// highlights its own row and resets the other two.
					poptext.setText(getString(R.string.text_zh));
					zhLayout.setBackgroundColor(getResources().getColor(R.color.search_pop_laybg));
					allTextView.setTextColor(getResources().getColor(R.color.tabbar_yellow_text));
					newLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
					newsTextView.setTextColor(getResources().getColor(R.color.search_pop_black));
					carLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
					carsTextView.setTextColor(getResources().getColor(R.color.search_pop_black));
					mPopupWindow.dismiss();
				}
			});

			newLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					poptext.setText(getString(R.string.text_zx));
					zhLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
					allTextView.setTextColor(getResources().getColor(R.color.search_pop_black));
					newLayout.setBackgroundColor(getResources().getColor(R.color.search_pop_laybg));
					newsTextView.setTextColor(getResources().getColor(R.color.tabbar_yellow_text));
					carLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
					carsTextView.setTextColor(getResources().getColor(R.color.search_pop_black));
					mPopupWindow.dismiss();
				}
			});

			carLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					poptext.setText(getString(R.string.text_ck));
					zhLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
					allTextView.setTextColor(getResources().getColor(R.color.search_pop_black));
					newLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
					newsTextView.setTextColor(getResources().getColor(R.color.search_pop_black));
					carLayout.setBackgroundColor(getResources().getColor(R.color.search_pop_laybg));
					carsTextView.setTextColor(getResources().getColor(R.color.tabbar_yellow_text));
					mPopupWindow.dismiss();
				}
			});

			mPopupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					// Any dismissal re-runs the current keyword, whether caused by picking a type,
					// touching outside or tapping the menu again, so results follow the selected
					// type right away.
					if (editText.getText().toString() != null && !"".equals(editText.getText().toString())) {
						editAndPopNet(editText.getText().toString());
					}
				}
			});
			// Drops down below the menu button, shifted left by a dimension resource.
			mPopupWindow.showAsDropDown(mBtnMenu, -getResources().getDimensionPixelSize(R.dimen.dimens_62), 0);
		} else {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				if (!mPopupWindow.isShowing()) {
					mPopupWindow.showAsDropDown(mBtnMenu, -getResources().getDimensionPixelSize(R.dimen.dimens_62), 0);
				}
			}
		}
	}

	/**
	 * 刷新时的添加数据
	 * @param news
	 */
	private void setrefrshData(ArrayList<NewsItem> news) {
		// Appends a next page to the news already shown.
		newsAdaptor.addNewList(news);
		newsAdaptor.notifyDataSetChanged();
	}

	/**
	 * 移除加载按钮
	 * */
	private void hideListFooter() {
		tailView.setVisibility(View.GONE);
		// Hidden and removed from the list. initData adds it back when a new search starts.
		listView.removeFooterView(tailView);
	}

	/**
	 * 设置加载按钮加载状态
	 * */
	private void setListFooterLoading() {
		tailView.setVisibility(View.VISIBLE);
		tailView.findViewById(R.id.loding).setVisibility(View.VISIBLE);
		tailView.findViewById(R.id.clicktoload).setVisibility(View.GONE);
	}

	/**
	 * 设置加载按钮点击加载状态
	 * */
	private void resetListFooter() {
		tailView.setVisibility(View.VISIBLE);
		tailView.findViewById(R.id.loding).setVisibility(View.GONE);
		tailView.findViewById(R.id.clicktoload).setVisibility(View.VISIBLE);
	}

	/**
	 * 设置加载状态 主要是设置请求页面
	 * */
	private void showMlayout() {
		// Shows the overview area (history and hot grid) and hides both the results and the
		// empty/error view. Each of the show methods below builds on this.
		mViewResult.setVisibility(View.GONE);
		mlayout.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * 设置加载状态 主要是设置请求页面
	 * */
	private void showNohistry() {
		showMlayout();
		histryLayout.setVisibility(View.GONE);
		mNoHistory.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置加载状态 主要是设置请求页面
	 * */
	private void showNohot() {
		showMlayout();
		hotLayout.setVisibility(View.GONE);
	}

	/**
	 * 设置加载状态 主要是设置请求页面
	 * */
	private void showHistry() {
		showMlayout();
		histryLayout.setVisibility(View.VISIBLE);
		mNoHistory.setVisibility(View.GONE);
	}

	/**
	 * 设置加载状态 主要是设置请求页面
	 * */
	private void showHot() {
		showMlayout();
		hotLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置加载状态 主要是设置请求页面
	 * */
	private void showNeterror() {
		mViewResult.setVisibility(View.GONE);
		// loadingView serves as the empty or error page: it is shown when a search fails or finds
		// nothing.
		loadingView.setVisibility(View.VISIBLE);
		mlayout.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
	}

	/**
	 * 设置加载状态 主要是设置请求页面
	 * */
	private void ShowListView() {
		mViewResult.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		mlayout.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
	}

	/**
	 * Handler消息处理
	 * @param message AsyncTaskMessage对象
	 */
	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		// The first-page response replaces the car list and news data. The news adapter was
		// already emptied by the caller, so news is added onto an empty list.
		if (REQTYPE_ALL == message.requestCode) {
			// brandModels and mNewsData are rebuilt for each response; mNewsData stays null when
			// "article" is missing.
			brandModels = new ArrayList<BrandModel>();
			mNewsData = null;
			// A what value of 1 means the request succeeded. A parse error shows a toast but keeps
			// whatever was parsed before it.
			if (message.what == 1) {
				try {
					JSONObject jsonObject = new JSONObject(message.result);
					if (jsonObject.has("article")) {
						mNewsData = new NewsData(jsonObject.getString("article"));
					}
					if (jsonObject.has("car")) {
						JSONArray jsonArray = jsonObject.getJSONArray("car");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject carObject = jsonArray.getJSONObject(i);
							BrandModel brandModel = new BrandModel(carObject);
							brandModels.add(brandModel);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToastLong(getString(R.string.error_data));
				}

				int type = getType();
				// A news-only search (2) with an empty news list, or a car-only search (1) with
				// news data but no cars, goes straight to the empty view.
				if ((type == 2 && mNewsData != null && mNewsData.data.newsList.size() <= 0) || (type == 1 && mNewsData != null && brandModels.size() <= 0)) {
					showNeterror();
				} else {
					setCarData(!(mNewsData == null || mNewsData.data.newsList.size() <= 0));
					if (mNewsData != null) {
						newsAdaptor.addNewList(mNewsData.data.newsList);
					}
					newsAdaptor.notifyDataSetChanged();
					// With neither cars nor news the empty view is shown. Otherwise paging state
					// is decided from the first page. For example, 7 news items is fewer than 20,
					// so allLoad is set and the footer is removed. No news at all also removes the
					// footer.
					if (brandModels.size() == 0 && newsAdaptor.getCount() == 0) {
						showNeterror();
					} else {
						if (newsAdaptor.getCount() > 0) {
							if (mNewsData != null && mNewsData.data.newsList.size() < NUMBER_LOAD && paging == true) {
								allLoad = true;
								hideListFooter();
							}
						} else {
							hideListFooter();
						}
						ShowListView();
					}
				}
			} else {
				showNeterror();
				ToastUtil.showToastShort(message.error);
			}
		} else if (REQTYPE_NEW == message.requestCode) {
			if (message.what == 1) {
				NewsData newsData = null;
				try {
					JSONObject jsonObject = new JSONObject(message.result);
					if (jsonObject.has("list")) {
						// Next pages carry their news under "list", whereas the first page uses
						// "article".
						newsData = new NewsData(jsonObject.getString("list"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToastLong(getString(R.string.error_data));
				}
				if (newsData != null) {
					setrefrshData(newsData.data.newsList);
					mNewsData = newsData;
				}
				// A missing page, a failed parse or a page shorter than NUMBER_LOAD ends paging.
				if (newsData == null || newsData.data == null || newsData.data.newsList.size() < NUMBER_LOAD) {
					allLoad = true;
					hideListFooter();
				}
			} else {
				// A failed next page puts the footer back into click-to-load so the user can
				// retry. allLoad is left unchanged.
				resetListFooter();
			}
		}
	}

	/**
	 * @param hasNews
	 *            是否有新闻
	 */
	public void setCarData(boolean hasNews) {
		// Rebuilds the list header from brandModels: at most 3 model rows. For example, 5 models
		// give 3 rows plus a "more" row that opens the drawer with all 5. With 3 or fewer, the
		// last row's divider is hidden instead.
		listViewCar.removeAllViews();
		if (brandModels != null) {
			int count = brandModels.size() > 3 ? 3 : brandModels.size();
			View view = null;

			SearchBrandModelAdaptor adapter = new SearchBrandModelAdaptor(this);
			for (int i = 0; i < count; i++) {
				view = adapter.getBrandView(this, brandModels.get(i));
				listViewCar.addView(view);
			}
			if (brandModels.size() > 3) {
				TextView text = (TextView) View.inflate(this, R.layout.text_search_footer, null);
				listViewCar.addView(text);
				text.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						moreCarsDialog();
					}
				});
			} else {
				if (count > 0) {
					View child = listViewCar.getChildAt(count - 1);
					if (child != null) {
						child.findViewById(R.id.line).setVisibility(View.GONE);
					}
				}
			}
			// When news follows the car rows, a spacer of dimens_20 height in the page background
			// colour separates the two blocks.
			if (hasNews && listViewCar.getChildCount() > 0) {
				View tmp = new View(this);
				tmp.setBackgroundColor(getResources().getColor(R.color.search_page_bg));
				listViewCar.addView(tmp, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dimens_20)));
			}
		}
	}

	private void moreCarsDialog() {
		// Fills the drawer only when it is closed: the title becomes the current keyword and a
		// fresh adapter gets every model, not just the first three.
		if (!mDrawerLayout.isDrawerOpen(mResultView)) {
			TextView bar_title = (TextView) findViewById(R.id.bar_title);
			bar_title.setText(editText.getText().toString());
			SearchBrandModelAdaptor adapter = new SearchBrandModelAdaptor(this);
			adapter.addModels(brandModels);
			ListView list = (ListView) findViewById(R.id.list_cars_all);
			list.setAdapter(adapter);
			mDrawerLayout.openDrawer(mResultView);
		}
	}

	@SuppressLint("InflateParams")
	public class HotGridAdapter extends BaseAdapter {
		/**
		 * firstIndex is set here and then set to 1 in the constructor, so getP returns 1.
		 */
		private int firstIndex = string_xt.length - 1;
		private LayoutInflater inflater;
		private ViewHolder viewHolder;

		public HotGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			firstIndex = 1;
		}

		@Override
		public int getCount() {
			// The grid shows one cell fewer than the keyword array holds, at positions 0 to
			// length-2. For example, 9 keywords give 8 cells and the last keyword is never shown.
			return string_xt.length - 1;
		}

		/**
		 * 取出索引
		 * */
		public int getP() {
			return firstIndex;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_hot_grid_item, null);
				viewHolder = new ViewHolder();
				viewHolder.checkBox = (Button) convertView.findViewById(R.id.checkbox);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final String contentString = string_xt[position];
			viewHolder.checkBox.setText(contentString);

			// The listener is set again on every bind, so a recycled cell searches for the keyword
			// at its current position rather than an earlier one.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editText.setText(contentString);
					editAndPopNet(contentString);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			Button checkBox;
		}
	}
}
