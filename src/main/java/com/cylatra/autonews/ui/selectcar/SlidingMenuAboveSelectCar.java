/*
 * Runs a three-tab car-selection screen with a side drawer that lists the models of one brand. The
 * pager shows brand, fast and interest fragments. Calling initModelData with a brand opens the
 * drawer, shows a loading view and posts a request with code 2, and networkCallBack handles the
 * reply. That callback parses the JSON into BrandModel entries and saves the raw reply under a
 * URL-style key built from currentBrand. If the request fails, it reads that saved copy instead.
 * Back presses close the drawer first, and exiting then needs a second press within three seconds.
 */
package com.cylatra.autonews.ui.selectcar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.BrandBeanDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.Brand;
import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.domain.DataBean;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.adapter.BrandModel_expand_Adaptor;
import com.cylatra.autonews.ui.base.BaseNetWorkFragmentActivity;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.ui.search.CarAndNewSearchActivity;
import com.cylatra.autonews.ui.selectcar.brand.FragmentBrand;
import com.cylatra.autonews.ui.selectcar.fast.FragmentFast;
import com.cylatra.autonews.ui.selectcar.interest.FragmentInterest;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.MyLogUtil;
import com.cylatra.autonews.utils.StringUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.cylatra.autonews.view.DrawerLayout;
import com.cylatra.autonews.view.slidingtab.SlidingTabLayout;
import com.cylatra.autonews.view.stickylistheaders.ExpandableStickyListHeadersListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlidingMenuAboveSelectCar extends BaseNetWorkFragmentActivity {

	private DrawerLayout drawer_layout;
	private RelativeLayout layout_drawer;
	private ExpandableStickyListHeadersListView hide_list;
	protected LoadingLayout hide_loading_layout;
	private List<BrandModel> brandModels;
	private BrandModel_expand_Adaptor modelAdaptor;
	private Brand currentBrand;
	private Button searchButton;

	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
	 * the first press always falls outside the three-second window.
	 */
	protected long firstTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLogUtil.e("onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectcar_menu_above);
		PageName = ConstantUtil.SelectCar;
		// initUI must run before onAction, which uses hide_loading_layout assigned in initUI;
		// closeDrawer checks drawer_layout for null because the page listener is attached here
		// before initUI assigns it.
		initTabPager();
		initUI();
		onAction();
	}

	private ViewPager pager;

	private SlidingTabLayout tabs;
	private MyPagerAdapter adapter;
	private int[] tabArray = { R.string.selectcar_brand,
			R.string.selectcar_speed, R.string.selectcar_interest };
	/**
	 * Index of the tab shown at start; 0 selects the brand tab.
	 */
	private int current = 0;

	private void initTabPager() {
		pager = (ViewPager) findViewById(R.id.pager);
		// The limit equals the tab count (3), so every fragment stays attached while switching
		// tabs instead of being torn down by the state adapter.
		pager.setOffscreenPageLimit(tabArray.length);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		searchButton = (Button) findViewById(R.id.btn_search);
		pager.setAdapter(adapter);
		refrushTab();
		pager.setCurrentItem(current);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						CarAndNewSearchActivity.class);
				startActivity(intent);
			}
		});
	}

	private void refrushTab() {
		tabs = (SlidingTabLayout) findViewById(R.id.tabstrip);
		tabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
		tabs.setSelectedIndicatorColors(getResources().getColor(
				R.color.tabbar_yellow_text));
		tabs.setTextColor(getResources().getColor(R.color.tabbar_title_text));
		tabs.setTextColorSelect(getResources().getColor(
				R.color.tabbar_yellow_text));
		tabs.setDistributeEvenly(true);
		tabs.setViewPager(pager);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Switching to the second tab, index 1, closes the model drawer if it is open.
				if (position == 1) {
					closeDrawer();
				}
			}

		});
	}

	private void initUI() {
		drawer_layout = (DrawerLayout) findViewById(R.id.container);
		// A transparent scrim keeps the content behind the open drawer from being dimmed.
		drawer_layout.setScrimColor(getResources().getColor(R.color.transparent));
		layout_drawer = (RelativeLayout) findViewById(R.id.layout_drawer);
		hide_loading_layout = (LoadingLayout) findViewById(R.id.hide_loading_layout);
		hide_list = (ExpandableStickyListHeadersListView) findViewById(R.id.hide_list);
		modelAdaptor = new BrandModel_expand_Adaptor(mContext, "FragmentBrand");
		hide_list.setAdapter(modelAdaptor);
	}

	private void onAction() {
		// The retry control re-requests currentBrand; before any brand has been chosen it is null
		// and initModelData ignores it.
		hide_loading_layout.findViewById(R.id.click_to_load).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						initModelData(currentBrand);
					}
				});
	}

	public void initModelData(Brand brand) {
		if (brand != null) {
			currentBrand = brand;
			if (!drawer_layout.isDrawerOpen(layout_drawer)) {
				drawer_layout.openDrawer(layout_drawer);
				drawer_layout.setFocusable(true);
			}
			// Same brand already loaded successfully: nothing to request
			if (brand.getId().equals(layout_drawer.getTag())
					&& hide_loading_layout.getVisibility() == View.GONE) {
				return;
			}
			// The drawer tag records the brand id last requested, which the same-brand check above
			// compares against on the next call.
			layout_drawer.setTag(currentBrand.getId());
			// The list stays hidden behind the loading view until networkCallBack chooses an
			// outcome.
			hidelistprogress();
			// A reply still on its way is for the brand chosen before, so it is dropped.
			cancelSingle(2);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("info", getmodelJsonObject(brand).toString());
			// Request code 2 is what routes the reply into the model-parsing branch of
			// networkCallBack.
			requestPostAsyncRequest(2, null,
					"http://app.carportal.example/v1.1/", params);
		}
	}

	/**
	 * Builds a GET-style URL string that is never sent; it serves only as the BrandBeanDao cache
	 * key and reads currentBrand, so the key always follows the brand last passed to
	 * initModelData.
	 */
	private String getModelRequestData() {
		StringBuilder sb = new StringBuilder();
		sb.append("http://app.carportal.example/v1.1/").append("?");
		sb.append("info=").append(getmodelJsonObject(currentBrand).toString());
		return sb.toString();
	}

	/**
	 * On a JSONException the partly filled object is still returned, so the request goes out
	 * anyway.
	 */
	private JSONObject getmodelJsonObject(Brand brand) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", 1312);
			obj.put("id", brand.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Does nothing before initUI has run or while the drawer is closed.
	 */
	public void closeDrawer() {
		if (drawer_layout != null && isOpenDrawer()) {
			drawer_layout.closeDrawer(layout_drawer);
		}
	}

	public boolean isOpenDrawer() {
		if (drawer_layout != null
				&& drawer_layout.isDrawerOpen(layout_drawer)) {
			return true;
		}
		return false;
	}

	private void hidelistprogress() {
		hide_list.setVisibility(View.GONE);
		hide_loading_layout.showNetProgress();
	}

	private void hideshowNetErrorBg() {
		hide_list.setVisibility(View.GONE);
		hide_loading_layout.showNetErrorBg();
	}

	private void hideNetErrorBgNull() {
		hide_list.setVisibility(View.GONE);
		hide_loading_layout.showNetErrorBgNull();
	}

	private void hidelistNetDone() {
		hide_list.setVisibility(View.VISIBLE);
		hide_loading_layout.hideNetErrorBg();
	}
	
	/**
	 * Returns true only when it closed the drawer, letting onBackPressed consume that press.
	 */
	protected boolean hasCloseOpenDrawer() {
		if (isOpenDrawer()) {
			closeDrawer();
			return true;
		}
		return false;
	}
	

	@Override
	public void onBackPressed() {
		if (hasCloseOpenDrawer()) {
			return;
		}
		// Example: a press at 10000 ms stores firstTime and shows the toast; a press at 12500 ms
		// (2500 ms later) exits; one at 13500 ms would instead reset firstTime and toast again.
		if (System.currentTimeMillis() - firstTime < 3000) {
			super.OnBackPressedSelectCar();
			// Posting queues the analytics flush and app close to run after OnBackPressedSelectCar
			// has returned.
			handler.post(new Runnable() {
				@Override
				public void run() {
					MobclickAgent.onKillProcess(mContext);
					GlobalApplication.closeApp();
				}
			});

		} else {
			firstTime = System.currentTimeMillis();
			ToastUtil.showToastLong(getString(R.string.toast_back));
		}
	}

	/**
	 * Page titles and count come from tabArray, and getItem builds a new fragment each time the
	 * adapter asks for one.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public String getPageTitle(int position) {
			return getString(tabArray[position]);
		}

		@Override
		public int getCount() {
			return tabArray.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = initFragment(position);
			Bundle bundle = new Bundle();
			// Passes the tab title to the fragment under the key INTENT_INFO1.
			bundle.putString(ConstantUtil.INTENT_INFO1, getString(tabArray[position]));
			fragment.setArguments(bundle);
			return fragment;
		}

	}

	/**
	 * Positions 0 to 2 map to the three tab fragments; any other position gets a plain Fragment.
	 */
	private Fragment initFragment(int pos) {
		Fragment fragment = new Fragment();
		switch (pos) {
		case 0:
			fragment = new FragmentBrand();
			break;
		case 1:
			fragment = new FragmentFast();
			break;
		case 2:
			fragment = new FragmentInterest();
		default:
			break;
		}
		return fragment;
	}

	@Override
	protected void networkCallBack(AsyncTaskMessage msg) {
		if (msg.requestCode == 2) {
			// A fresh list is made per reply; if parsing throws midway, the models added before
			// the error are still shown.
			brandModels = new ArrayList<BrandModel>();
			// On failure the cached reply for the current brand's key is used and treated as a
			// success by setting what to 1.
			if (msg.what == 0) {
				String requesturl = getModelRequestData();
				DataBean cdbBean = BrandBeanDao.getInstance().getByUrl(
						requesturl);
				if (null != cdbBean) {
					msg.result = cdbBean.getJsonstr();
					msg.what = 1;
				}
			}
			if (msg.what == 1) {
				try {
					JSONArray jsonArray = new JSONArray(msg.result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// Each array element is a sub-brand group whose name is stored as the
						// initial of every model in its list.
						String subbrand = jsonObject.getString("subBrand");
						JSONArray list = jsonObject.getJSONArray("list");
						for (int j = 0; j < list.length(); j++) {
							JSONObject model = list.getJSONObject(j);
							BrandModel brandModel = new BrandModel();
							brandModel.setInitial(subbrand);
							// getInt and getString throw on missing keys, which ends parsing;
							// score and cdate are optional and skipped when absent.
							brandModel.setCount(model.getInt("count"));
							brandModel.setCover(model.getString("cover"));
							brandModel.setId(model.getString("id"));
							brandModel.setMaxPrice(model.getString("maxPrice"));
							brandModel.setMinPrice(model.getString("minPrice"));
							brandModel.setName(model.getString("name"));
							if (model.has("score")) {
								brandModel.setScore(model.getString("score"));
							}
							if (model.has("cdate")) {
								brandModel.setCdate(model.getString("cdate"));
							}
							brandModels.add(brandModel);
						}
					}
					// The cache is rewritten even when the data came from the cache, refreshing
					// its datetime; deleting first keeps one entry per key.
					DataBean cdbBean = new DataBean();
					cdbBean.setUrlPath(getModelRequestData());
					cdbBean.setJsonstr(msg.result);
					cdbBean.setDatetime(System.currentTimeMillis());
					BrandBeanDao.getInstance().delete(getModelRequestData());
					BrandBeanDao.getInstance().save(cdbBean);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToastLong(getString(R.string.error_data));
				}
				// View.post runs the adapter and visibility changes on the UI thread.
				hide_list.post(new Runnable() {
					@Override
					public void run() {
						modelAdaptor.setModels(brandModels);
						modelAdaptor.notifyDataSetChanged();
						// An empty result shows the network error background instead of an empty
						// list.
						if (modelAdaptor.getCount() > 0) {
							hide_list.setSelection(0);
							hidelistNetDone();
						} else {
							hideshowNetErrorBg();
						}
					}
				});
			} else {
				// An empty error or the exact text "get data failed" shows the empty-data
				// background; any other error text shows the network error background.
				if (StringUtil.isEmpty(msg.error)
						|| "get data failed".equals(msg.error)) {
					hideNetErrorBgNull();
				} else {
					hideshowNetErrorBg();
				}
			}
		}
	}
}
