/*
 * Shows a side-by-side parameter comparison of the two cars passed in the launching intent. It
 * fetches their parameters with a POST request and falls back to locally cached rows when the
 * request fails. onCreate runs initUI, onAction, initData and initTabPager in that order;
 * networkCallBack then fills the shared paramListBeans and params lists, saves each group through
 * ParamDao, and posts runnables that push the data into every page fragment. A two-page pager
 * holds one fragment built with isShowAll true and one with false, and each fragment reads the
 * host's params directly. An observable scroll view collapses the header as it scrolls and pins
 * the title bar in orange once scrollY reaches mTitleH.
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.ParamDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.Car;
import com.cylatra.autonews.domain.DataBean;
import com.cylatra.autonews.domain.Param;
import com.cylatra.autonews.domain.ParamListBean;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.Animation.AnimationExecutor;
import com.cylatra.autonews.ui.adapter.ConstractParamBaseAdapter;
import com.cylatra.autonews.ui.base.BaseFragment;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.utils.BitMapUtils;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.DeviceUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.cylatra.autonews.view.BounceBackViewPager;
import com.cylatra.autonews.view.observablescrollview.FriendlyObservableScrollView;
import com.cylatra.autonews.view.observablescrollview.ObservableScrollViewCallbacks;
import com.cylatra.autonews.view.observablescrollview.ScrollState;
import com.cylatra.autonews.view.slidingtab.SlidingTabLayout;
import com.cylatra.autonews.view.stickylistheaders.ExpandableStickyListHeadersListView;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandConstractDetailActivity extends BaseNetWorkActivity {

	private LinearLayout btn_add1;
	private LinearLayout btn_add2;
	private RelativeLayout btn_del1;
	private RelativeLayout btn_del2;
	/**
	 * The two compared cars; either becomes null when its delete button is tapped, and refreshUI
	 * and getRequestData branch on that.
	 */
	private Car car1;
	private Car car2;
	private ImageView cover1;
	private ImageView cover2;
	private TextView name1;
	private TextView name2;
	private ImageView delete1;
	private ImageView delete2;
	private RelativeLayout defaultLayout;
	private RelativeLayout titleLayout;
	private TextView title1;
	private TextView title2;

	private int[] tabArray = { R.string.text_qbcs, R.string.text_btcs };
	private SlidingTabLayout tabs;
	/**
	 * Index passed to the next setCurrentItem call; it only ever holds 0 or 1.
	 */
	private int current = 0;
	private BounceBackViewPager pager;
	private CustomPagerAdapter adapter;
	/**
	 * Holds the tab strip and the pager once initTabPager has run, and is handed to the progress
	 * and error helpers so they can toggle those views.
	 */
	private ArrayList<View> views = new ArrayList<View>();

	/**
	 * Parameter groups from the last response or cache load; resetParams flattens them back into
	 * params.
	 */
	private List<ParamListBean> paramListBeans;
	private List<Param> params;
	private FriendlyObservableScrollView mScroll;
	private View mSubTitle;
	private View mCenterDriver;
	/**
	 * Scroll distance in pixels over which the header collapses and the title bar fades.
	 */
	private int mTitleH;
	/**
	 * True only while the header is fully collapsed; a tap on the title bar then scrolls back to
	 * the top.
	 */
	private boolean mCanClick;
	/**
	 * Set once onSaveInstanceState has run, after which onBackPressed calls finish() directly
	 * instead of the superclass handling.
	 */
	private boolean hassaved = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.open_next, R.anim.close_main);
		setContentView(R.layout.brandconstract_detail);
		PageName = ConstantUtil.Contrast;
		mTitleH = getResources().getDimensionPixelSize(R.dimen.dimens_230);
		// initUI must run first because onAction attaches listeners to views it looks up, and
		// initData runs before initTabPager, so the first showNetProgress call still gets an empty
		// views list.
		initUI();
		onAction();
		initData();
		initTabPager();
	}

	private void initUI() {
		initTitleBarWithStringBtn(getString(R.string.text_cxdb), null);
		Bundle data = getIntent().getExtras();
		// Both extras are dereferenced below without a null check, so the intent must carry two
		// Car objects.
		car1 = (Car) data.getSerializable(ConstantUtil.INTENT_INFO1);
		car2 = (Car) data.getSerializable(ConstantUtil.INTENT_INFO2);
		btn_add1 = (LinearLayout) findViewById(R.id.btn_add1);
		btn_add2 = (LinearLayout) findViewById(R.id.btn_add2);
		btn_del1 = (RelativeLayout) findViewById(R.id.btn_del1);
		btn_del2 = (RelativeLayout) findViewById(R.id.btn_del2);
		name1 = (TextView) findViewById(R.id.name1);
		name2 = (TextView) findViewById(R.id.name2);
		cover1 = (ImageView) findViewById(R.id.cover_car1);
		cover2 = (ImageView) findViewById(R.id.cover_car2);
		GlobalApplication.getImageLoader().displayImage(car1.getCover() + "/" + ConstantUtil.URL_IMG_BRAND_MODEL, cover1, GlobalApplication.getLoaderOptionsImage());
		GlobalApplication.getImageLoader().displayImage(car2.getCover() + "/" + ConstantUtil.URL_IMG_BRAND_MODEL, cover2, GlobalApplication.getLoaderOptionsImage());
		delete1 = (ImageView) findViewById(R.id.delete1);
		delete2 = (ImageView) findViewById(R.id.delete2);
		defaultLayout = (RelativeLayout) findViewById(R.id.default_layout);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		title1 = (TextView) findViewById(R.id.title1);
		title1.setText(car1.getName());
		title2 = (TextView) findViewById(R.id.title2);
		title2.setText(car2.getName());
		loadingView = (LoadingLayout) findViewById(R.id.loadingview);
		mSubTitle = findViewById(R.id.layout_sub_title);
		mCenterDriver = findViewById(R.id.center_divider);
		titleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mScroll is only assigned in initTabPager, which onCreate calls after this
				// listener is attached.
				if (mCanClick){
				mScroll.scrollVerticallyTo(0);
				}
			}
		});
	}

	private void initTabPager() {
		mScroll = (FriendlyObservableScrollView) findViewById(R.id.scroll);
		pager = (BounceBackViewPager) findViewById(R.id.pager);
		adapter = new CustomPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		tabs = (SlidingTabLayout) findViewById(R.id.tabstrip);
		tabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
		tabs.setSelectedIndicatorColors(getResources().getColor(R.color.tabbar_yellow_text));
		tabs.setTextColor(getResources().getColor(R.color.tabbar_title_text));
		tabs.setTextColorSelect(getResources().getColor(R.color.tabbar_yellow_text));
		tabs.setDistributeEvenly(true);
		tabs.setViewPager(pager);
		// Adds the tab strip and pager only once, so the list never holds duplicates.
		if (views != null && views.size() == 0) {
			views.add(tabs);
			views.add(pager);
		}
		// The first call shows page 0 and leaves current at 1; a second call would show page 1 and
		// push current to 2, which the check below wraps back to 0.
		pager.setCurrentItem(current++);
		if (current > 1) {
			current = 0;
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pager.getLayoutParams();
		// The pager is sized to the screen height minus a fixed dimension rather than to its
		// content.
		int height = DeviceUtil.SCREEN_HEIGHT - getResources().getDimensionPixelSize(R.dimen.dimens_175);
		lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		lp.height = height;
		pager.setLayoutParams(lp);

		mScroll.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
			@Override
			public void onUpOrCancelMotionEvent(ScrollState scrollState) {
				stopState();
			}

			@Override
			public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
				// Moves the subtitle up by the scroll offset until it is fully hidden at mTitleH.
				if (scrollY <= mTitleH)
					ViewHelper.setTranslationY(mSubTitle, -scrollY);
				// Past mTitleH the outer scroll is disabled and pushed back to mTitleH, so the
				// header never scrolls further than its collapse distance.
				if (scrollY > mTitleH){
					mScroll.disableScroll(true);
					mScroll.onInterceptTouchEvent( null );
					mScroll.scrollVerticallyTo(mTitleH);
				}
				// Scrolling reaches 0 only when back at the top, which is where the outer scroll
				// is switched on again.
				if (scrollY == 0){
					mScroll.disableScroll(false);
				}
				// Fraction of the collapse, clamped to 0..1: with mTitleH of 300 and scrollY of
				// 150 it is 0.5, and any scrollY at or beyond 300 gives 1.
				float alpha = Math.min(1.0F, Math.max(0.0F, (float) scrollY / mTitleH));
				titleLayout.setBackgroundColor(BitMapUtils.changeColor("#ffffff", "#ff7800", alpha));
				title1.setTextColor(BitMapUtils.changeColor("#9c9c9c", "#ffffff", alpha));
				title2.setTextColor(BitMapUtils.changeColor("#9c9c9c", "#ffffff", alpha));
				mCenterDriver.setBackgroundColor(BitMapUtils.changeColor("#dbdbdb", "#ffffff", alpha));
				stopState();
			}

			@Override
			public void onDownMotionEvent() {

			}
		});
	}

	/**
	 * 停止动画
	 */
	private void stopState(){
		// Snaps the header to its fully collapsed colours, overriding any blend left by
		// onScrollChanged.
		if (mScroll.getScrollY() >= mTitleH){
			mCanClick = true;
			ViewHelper.setTranslationY(mSubTitle, -mTitleH);
			titleLayout.setBackgroundColor(Color.parseColor("#ff7800"));
			title1.setTextColor(Color.parseColor("#ffffff"));
			title2.setTextColor(Color.parseColor("#ffffff"));
			mCenterDriver.setBackgroundColor(Color.parseColor("#ffffff"));
		}else {
			mCanClick = false;
		}
		
		// At the very top the header is restored to its uncollapsed colours and position.
		if (mScroll.getScrollY() == 0) {
			ViewHelper.setTranslationY(mSubTitle, 0);
			titleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			title1.setTextColor(Color.parseColor("#9c9c9c"));
			title2.setTextColor(Color.parseColor("#9c9c9c"));
			mCenterDriver.setBackgroundColor(Color.parseColor("#dbdbdb"));
		}
	}

	private void refreshUI() {
		// Each slot shows its add button when empty and its delete button plus name when filled.
		if (car1 == null) {
			btn_add1.setVisibility(View.VISIBLE);
			btn_del1.setVisibility(View.GONE);
		} else {
			btn_add1.setVisibility(View.GONE);
			btn_del1.setVisibility(View.VISIBLE);
			name1.setText(car1.getName());
		}
		if (car2 == null) {
			btn_add2.setVisibility(View.VISIBLE);
			btn_del2.setVisibility(View.GONE);
		} else {
			btn_add2.setVisibility(View.GONE);
			btn_del2.setVisibility(View.VISIBLE);
			name2.setText(car2.getName());
		}
		// With both slots empty, only the placeholder layout is left visible.
		if (car1 == null && car2 == null) {
			tabs.setVisibility(View.GONE);
			pager.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			defaultLayout.setVisibility(View.VISIBLE);
		} else {
			defaultLayout.setVisibility(View.GONE);
		}
		if (car1 == null && car2 == null) {
			titleLayout.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
		}
		// With one slot empty and no parameters loaded, the pager, tabs and loading view stay
		// hidden.
		if ((car1 == null || car2 == null) && (params == null || params.size() <= 0)) {
			tabs.setVisibility(View.GONE);
			pager.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume so the slot buttons match car1 and car2 each time the screen
		// returns.
		refreshUI();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Once state has been saved the activity just finishes; the exit transition below is
		// applied on both paths.
		if(hassaved){
			finish();
			}else{
				super.onBackPressed();
			}
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		hassaved = true;	
	}

	private String getRequestData() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", 2023);
			// Joins both ids with a comma, leaving an empty side for a missing car or id: car1 id
			// "12" with car2 removed gives "12,". The whole string is also the ParamDao cache key,
			// so the key changes when a car is removed.
			obj.put("id", (!(car1 == null || car1.getId()==null) ? car1.getId() : "") + "," + (!(car2 == null || car2.getId() ==null) ? car2.getId() : ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	private void initData() {
		// Shows the progress state over whatever views holds before the request is sent; the retry
		// button in onAction calls this again.
		showNetProgress(views);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("info", getRequestData());
		// networkCallBack reads only message.what: 1 is a success, and any other value is treated
		// as a failure and answered from the cache.
		requestPostAsyncRequest(1, null, "http://app.example/v1.1/", params);
	}

	private void onAction() {
		loadingView.findViewById(R.id.click_to_load).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initData();
			}
		});
		btn_add1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarts car selection, passing the car still in the other slot along with that
				// slot's number, and closes this screen so it is replaced.
				Intent intent = new Intent(mContext, BrandContrastActivity.class);
				if (car2 != null) {
					intent.putExtra(ConstantUtil.INTENT_INFO1, car2);
					intent.putExtra(ConstantUtil.INTENT_FROM, 2);
				}
				startActivity(intent);
				finish();
			}
		});
		btn_add2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BrandContrastActivity.class);
				if (car1 != null) {
					intent.putExtra(ConstantUtil.INTENT_INFO1, car1);
					intent.putExtra(ConstantUtil.INTENT_FROM, 1);
				}
				startActivity(intent);
				finish();
			}
		});

		delete1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posted to the handler so the slot is cleared and the pages refreshed after the
				// current click handling.
				handler.post(new Runnable() {
					@Override
					public void run() {
						car1 = null;
						title1.setText(null);
						// When the other car remains, the pages are refreshed with that slot's
						// number as the show value, 2 after removing car1.
						if (car2 != null) {
							refreshAdapter(2);
						}
						refreshUI();
						cancelSingle(1);
					}
				});
			}
		});
		delete2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						car2 = null;
						title2.setText(null);
						if (car1 != null) {
							refreshAdapter(1);
						}
						refreshUI();
						cancelSingle(1);
					}
				});
			}
		});
	}

	public class CustomPagerAdapter extends FragmentStatePagerAdapter {

		public CustomPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public String getPageTitle(int position) {
			// Titles come from tabArray, so its order must match the pages built in getItem.
			return getString(tabArray[position]);
		}

		@Override
		public int getCount() {
			return tabArray.length;
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				// Position 0 builds the fragment with isShowAll true and position 1 builds it with
				// false; there are only two positions because getCount returns tabArray's length.
				fragment = new BrandConstrastDetailFragment(true);
				break;
			case 1:
				fragment = new BrandConstrastDetailFragment(false);
				break;
			}
			return fragment;
		}
	}

	/** Public static: support-v4 25 adds no other kind of fragment. The scroll view and the parameters are the host's. */
	public static class BrandConstrastDetailFragment extends BaseFragment {
		private ExpandableStickyListHeadersListView listView;
		private ConstractParamBaseAdapter paramBaseAdapter;
		private boolean isShowAll;
		/**
		 * Set in onCreateView by casting getActivity(), so this fragment can only be hosted by
		 * BrandConstractDetailActivity.
		 */
		private BrandConstractDetailActivity host;

		/** The one the system makes a page again with; the flag comes back with the arguments. */
		public BrandConstrastDetailFragment() {
		}

		private BrandConstrastDetailFragment(boolean isShowAll) {
			Bundle bundle = new Bundle();
			bundle.putBoolean(ConstantUtil.INTENT_INFO1, isShowAll);
			setArguments(bundle);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			this.inflater = inflater;
			// The flag is read from the arguments rather than a field, so it survives the fragment
			// being rebuilt through the empty constructor.
			isShowAll = getArguments().getBoolean(ConstantUtil.INTENT_INFO1);
			host = (BrandConstractDetailActivity) getActivity();
			view = inflater.inflate(R.layout.brandconstract_detail_list, container, false);
			initUI();
			return view;
		}

		private void initUI() {
			listView = (ExpandableStickyListHeadersListView) view.findViewById(R.id.listview);
			listView.setAnimExecutor(new AnimationExecutor());
			paramBaseAdapter = new ConstractParamBaseAdapter(mContext);
			listView.setAdapter(paramBaseAdapter);

			// Re-enable the outer scroll once the list is back at its top
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				// First visible position from the previous onScroll call, used to tell upward
				// scrolling from downward.
				private int mLastVisibleItem = 0;

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					int firstVisibleItem = listView.getFirstVisiblePosition();
					// Once the list stops at its first item, the host's outer scroll view is
					// allowed to move again.
					if (scrollState == SCROLL_STATE_IDLE && firstVisibleItem == 0) {
						host.mScroll.disableScroll(false);
					}
				}

				@Override
				public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Only movement toward the top that lands on item 0 re-enables the outer
					// scroll.
					if (mLastVisibleItem > firstVisibleItem) {
						if (firstVisibleItem == 0) {
							host.mScroll.disableScroll(false);
						}
					}
					mLastVisibleItem = firstVisibleItem;
				}
			});
		}

		public void setData() {
			// Uses the host's current params list directly rather than a copy.
			paramBaseAdapter.setParams(host.params);
			paramBaseAdapter.notifyDataSetChanged();
		}

		public void refreshAdapter(int showvalue) {
			if (paramBaseAdapter != null) {
				paramBaseAdapter.setParams(host.params);
				paramBaseAdapter.setShowValue(showvalue);
				paramBaseAdapter.notifyDataSetChanged();
			}
		}
		public void setShowValue() {
			if (paramBaseAdapter != null) {
				// Rebuilds the host's params from its groups before handing them over, then
				// applies this page's isShowAll flag and resets the show value to 0.
				host.resetParams();
				paramBaseAdapter.setParams(host.params);
				paramBaseAdapter.setShowAll(isShowAll);
				paramBaseAdapter.setShowValue(0);
				paramBaseAdapter.notifyDataSetChanged();
			}
		}
	}

	private void resetParams() {
		// Flattens the groups in order: groups of 3 and 2 parameters give a 5-item list. It needs
		// paramListBeans to have been set by networkCallBack.
		params = new ArrayList<Param>();
		for (ParamListBean listBean : paramListBeans) {
			params.addAll(listBean.getList());
		}
	}

	private void setData() {
		// Posted so it runs after the current work on the main thread; each non-null registered
		// fragment is cast to BrandConstrastDetailFragment, so the manager must hold only those
		// pages.
		handler.post(new Runnable() {
			@Override
			public void run() {
				FragmentManager manager = getSupportFragmentManager();
				if (manager != null) {
					List<Fragment> fragments = manager.getFragments();
					if (fragments != null && fragments.size() > 0) {
						for (Fragment fragment : fragments) {
							if (fragment != null) {
								((BrandConstrastDetailFragment) fragment).setData();
							}
							// The outer scroll view is sent back to the top while the pages are
							// updated.
							mScroll.scrollVerticallyTo(0);
						}
					}
				}
			}
		});

	}



	public void refreshAdapter(final int showvalue) {
		// Same fragment walk as setData, passing the show value to each page.
		handler.post(new Runnable() {
			@Override
			public void run() {
				FragmentManager manager = getSupportFragmentManager();
				if (manager != null) {
					List<Fragment> fragments = manager.getFragments();
					if (fragments != null && fragments.size() > 0) {
						for (Fragment fragment : fragments) {
							if (fragment != null) {
								((BrandConstrastDetailFragment) fragment).refreshAdapter(showvalue);
							}
							mScroll.scrollVerticallyTo(0);
						}
					}
				}
			}
		});

	}

	public void setShowValue() {
		// Same fragment walk, letting each page rebuild the params and apply its own isShowAll
		// flag.
		handler.post(new Runnable() {
			@Override
			public void run() {
				FragmentManager manager = getSupportFragmentManager();
				if (manager != null) {
					List<Fragment> fragments = manager.getFragments();
					if (fragments != null && fragments.size() > 0) {
						for (Fragment fragment : fragments) {
							if (fragment != null) {
								((BrandConstrastDetailFragment) fragment).setShowValue();
							}
							mScroll.scrollVerticallyTo(0);
						}
					}
				}
			}
		});

	}

	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		// Both lists are replaced on every callback, so results from an earlier request never mix
		// with this one.
		paramListBeans = new ArrayList<ParamListBean>();
		params = new ArrayList<Param>();
		if (message.what == 1) {
			try {
				JSONObject jsonObject = new JSONObject(message.result);
				JSONArray jsonArray = jsonObject.getJSONArray("params");
				// Cached groups for this request key are deleted before the new groups are saved
				// one row each.
				ParamDao.getInstance().delete(getRequestData());
				for (int i = 0; i < jsonArray.length(); i++) {
					ParamListBean listBean = new ParamListBean();
					JSONObject object = jsonArray.getJSONObject(i);
					listBean.setName(object.getString("name"));
					JSONArray array = object.getJSONArray("list");
					for (int j = 0; j < array.length(); j++) {
						JSONObject json = array.getJSONObject(j);
						Param param = new Param();
						param.setName(json.getString("name"));
						param.setValue(json.getString("value"));
						param.setValue2(json.getString("value2"));
						// Each parameter records the name of the group it belongs to.
						param.setParamName(object.getString("name"));
						listBean.addParam(param);
						params.add(param);
					}
					paramListBeans.add(listBean);
					DataBean bean = new DataBean();
					bean.setUrlPath(getRequestData());
					bean.setJsonstr(object.toString());
					bean.setName(object.getString("name"));
					bean.setDatetime(System.currentTimeMillis());
					ParamDao.getInstance().save(bean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToastLong(getString(R.string.error_data));
			}
			// Both setData and setShowValue are posted, so they run in that order after this
			// callback.
			if (paramListBeans.size() > 0) {
				setData();
				setShowValue();
				hideNetErrorBg(views);
			} else {
				showNetErrorBg(views, false);
			}
		} else {
			// Any value other than 1 falls back to the rows cached under the same request key,
			// rebuilding each group from its stored JSON.
			List<DataBean> beanList = ParamDao.getInstance().getListByUrl(getRequestData());
			if (beanList.size() > 0) {
				for (DataBean dataBean : beanList) {
					ParamListBean listBean = new ParamListBean();
					listBean.setParamFromjson(dataBean.getJsonstr());
					params.addAll(listBean.getList());
					paramListBeans.add(listBean);
				}
				setData();
				setShowValue();
				hideNetErrorBg(views);
				return;
			} else {
				// With nothing cached, the error background is shown and the message's error text
				// is toasted.
				showNetErrorBg(views, false);
				ToastUtil.showToastShort(message.error);
			}
		}
	}
}
