/*
 * Shows the car brand list, grouped under a hot-brands header and letter sections, with a side
 * drawer listing the series of the brand the user taps. onCreate sets up views in initUI and
 * listeners in onAction, then initData loads brands in one of two ways: straight from the
 * BrandBeanDao cache as request code 3, handled at once, or by a POST as code 1. Tapping a brand
 * calls initModelData, which opens the drawer and posts request code 2. networkCallBack parses
 * both kinds of reply, falls back to the cache when a request fails, and rewrites the cached JSON
 * after each parse. The drawer's tag holds the id of the brand whose series are shown, so tapping
 * that brand again does not reload it.
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.BrandBeanDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.Brand;
import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.domain.DataBean;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.Animation.AnimationExecutor;
import com.cylatra.autonews.ui.adapter.BrandAdaptor;
import com.cylatra.autonews.ui.adapter.BrandModel_expand_Adaptor;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.ShareUtil;
import com.cylatra.autonews.utils.StringUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.cylatra.autonews.view.DrawerLayout;
import com.cylatra.autonews.view.QuickAlphabeticBar;
import com.cylatra.autonews.view.stickylistheaders.ExpandableStickyListHeadersListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择品牌车系
 * 
 */
public class BrandModelsConstractActivity extends BaseNetWorkActivity {
	/**
	 * Also handed to the series adaptor in initUI.
	 */
	public static final String TAG = BrandModelsConstractActivity.class
			.getSimpleName();
	// 品牌列表
	private ExpandableStickyListHeadersListView listview;
	// 加载时切换显示的视图
	private List<View> views;
	// 选中品牌的车系列表
	private ExpandableStickyListHeadersListView hide_list;
	// 抽屉
	private DrawerLayout drawer_layout;
	// 快速滑动条
	private QuickAlphabeticBar mQuickAlphabeticBar;
	// 快速索引
	private Button positionButton;
	// 品牌适配器
	private BrandAdaptor brandAdaptor;
	// 车系适配器
	private BrandModel_expand_Adaptor modelAdaptor;
	// 抽屉子布局
	private RelativeLayout layout_drawer;

	/**
	 * Loading and error overlay inside the drawer; while it is not GONE, initModelData reloads
	 * even the brand already shown.
	 */
	private LoadingLayout hide_loading_layout;

	/**
	 * Brand rows in display order: a header-only hot entry at index 0, then each letter's brands.
	 * Rebuilt on every brand reply.
	 */
	private ArrayList<Brand> infos;

	/**
	 * Maps each section title to the row of its first brand; handed to the alphabetic bar for fast
	 * scrolling.
	 */
	private HashMap<String, Integer> alphaIndexer;

	/**
	 * Rows where a section starts, given to the brand adaptor for its headers.
	 */
	private ArrayList<Integer> headIndexList;

	/**
	 * At most 8 hot brands, kept apart from infos.
	 */
	private ArrayList<Brand> hotBrands;

	/**
	 * Series from the last code-2 reply, each with its sub-brand name as initial.
	 */
	private List<BrandModel> brandModels;

	/**
	 * Last brand passed to initModelData; it builds the series cache key and is reloaded by the
	 * drawer retry button. It is null until a brand is tapped, so that retry does nothing before
	 * then.
	 */
	private Brand currentBrand;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.open_next, R.anim.close_main);// 开启动画
		setContentView(R.layout.brandmodelconstract_brand);
		PageName = ConstantUtil.BRAND;
		// initUI must come first: onAction and initData use the views and adaptors it creates, and
		// initData may call networkCallBack before returning.
		initUI();
		onAction();
		initData();
	}

	private void initUI() {
		initTitleBarWithImgBtn(
				getString(R.string.selectcar_brand),
				null);
		views = new ArrayList<View>();
		drawer_layout = (DrawerLayout) findViewById(R.id.container);
		drawer_layout.setScrimColor(getResources().getColor(
				R.color.transparent));
		// Assigns the base class's loadingView, whose retry button onAction wires up.
		loadingView = (LoadingLayout) findViewById(R.id.loadingview);
		infos = new ArrayList<Brand>();
		listview = (ExpandableStickyListHeadersListView) findViewById(R.id.listview);
		positionButton = (Button) findViewById(R.id.fast_position);
		mQuickAlphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		// These two views are hidden while a loading or error state shows, and shown again on
		// success.
		views.add(drawer_layout);
		views.add(mQuickAlphabeticBar);
		mQuickAlphabeticBar.init(positionButton);
		mQuickAlphabeticBar.setListView(listview);
		brandAdaptor = new BrandAdaptor(mContext, this);
		listview.setAdapter(brandAdaptor);
		layout_drawer = (RelativeLayout) findViewById(R.id.layout_drawer);
		hide_loading_layout = (LoadingLayout) findViewById(R.id.hide_loading_layout);
		hide_list = (ExpandableStickyListHeadersListView) findViewById(R.id.hide_list);
		modelAdaptor = new BrandModel_expand_Adaptor(mContext,
				TAG);
		hide_list.setAdapter(modelAdaptor);
	}

	private void onAction() {
		listview.setAnimExecutor(new AnimationExecutor());
		listview.setOnScrollListener(new PauseOnScrollListener(GlobalApplication
				.getImageLoader(), false, true));

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The brand comes from the tag on the row's text view, not from the position, so
				// each row must carry its Brand there.
				Brand rb = (Brand) view.findViewById(R.id.textview).getTag();
				initModelData(rb);
			}
		});

		loadingView.findViewById(R.id.click_to_load).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						initData();
					}
				});
		hide_loading_layout.findViewById(R.id.click_to_load).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						initModelData(currentBrand);
					}
				});

	}

	private void initData() {
		showNetProgress(views);
		// With cached brands, a reply is built from the cache and passed to networkCallBack as
		// code 3, which leaves the saved load time unchanged; otherwise the server is asked with
		// code 1.
		if (FragmentBrand.hasDaoData()) {
			AsyncTaskMessage message = new AsyncTaskMessage();
			message.requestCode = 3;
			message.result = BrandBeanDao.getInstance()
					.getByUrl(getRequestData()).getJsonstr();
			message.what = 1;
			networkCallBack(message);
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("info", getJsonObject().toString());
			requestPostAsyncRequest(1, null,
					"http://app.carportal.example/v1.1/", params);
		}
	}

	/**
	 * Cache key for the brand list: the one FragmentBrand saves the same request (1311) under.
	 */
	private String getRequestData() {
		return FragmentBrand.getRequestData();
	}

	/**
	 * A JSONException here is only logged, and the object built so far is still returned.
	 */
	private JSONObject getJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("code", "1311");
			jsonObject.put("updatetime", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void initModelData(Brand brand) {
		if (brand != null) {
			currentBrand = brand;
			if (!drawer_layout.isDrawerOpen(layout_drawer)) {
				drawer_layout.openDrawer(Gravity.END);
			}
			// Reloads when a different brand is tapped, or when the overlay is still showing for
			// the same brand, as during a load or after an error. The drawer tag is set only once
			// a non-empty series list is shown.
			if (!brand.getId().equals(layout_drawer.getTag())
					|| hide_loading_layout.getVisibility() != View.GONE) {
			

				hidelistprogress();
				// A reply still on its way is for the brand chosen before, so it is dropped.
				cancelSingle(2);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("info", getmodelJsonObject(brand).toString());
				requestPostAsyncRequest(2,
						null, "http://app.carportal.example/v1.1/", params);
			}
		}
	}

	/**
	 * Its text is also part of the series cache key, so request and key change together.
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
	 * Cache key for the series, e.g. the URL, then ?info= and the JSON with code 1312 and the
	 * brand id. It reads currentBrand when called, not when the request was made.
	 */
	private String getModelRequestData() {
		return "http://app.carportal.example/v1.1/?info="
				+ getmodelJsonObject(currentBrand).toString();
	}

	/**
	 * These helpers hide the series list while the overlay shows a spinner or an error;
	 * hidelistNetDone does the reverse.
	 */
	private void hidelistprogress() {
		hide_list.setVisibility(View.GONE);
		hide_loading_layout.showNetProgress();
	}

	private void hideNetErrorBgNull() {
		hide_list.setVisibility(View.GONE);
		hide_loading_layout.showNetErrorBgNull();
	}

	private void hideshowNetErrorBg() {
		hide_list.setVisibility(View.GONE);
		hide_loading_layout.showNetErrorBg();
	}

	private void hidelistNetDone() {
		hide_list.setVisibility(View.VISIBLE);
		hide_loading_layout.hideNetErrorBg();
	}

	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		// Codes 1 and 3 carry the brand list and 2 a brand's series; what 1 means a reply to
		// parse, what 0 a failed request.
		switch (message.requestCode) {
		case 1:
		case 3:
			// New collections each time, so a reload replaces the earlier lists rather than adding
			// to them.
			infos = new ArrayList<Brand>();
			alphaIndexer = new HashMap<String, Integer>();
			headIndexList = new ArrayList<Integer>();
			hotBrands = new ArrayList<Brand>();
			// A failed request falls back to the cached brand JSON, if any, and then goes on as a
			// success.
			if (message.what == 0) {
				DataBean dataBean = BrandBeanDao.getInstance().getByUrl(
						getRequestData());
				if (dataBean != null) {
					message.result = dataBean.getJsonstr();
					message.what = 1;
				}
			}
			if (message.what == 1) {
				try {
					JSONObject obj = new JSONObject(message.result);
					// 热门品牌
					JSONArray hotArray = obj.getJSONArray("hot");
					for (int i = 0; i < hotArray.length(); i++) {
						// Only the first 8 hot brands are kept; the loop still runs over the rest.
						if (i < 8) {
							JSONObject bean = hotArray.optJSONObject(i);
							Brand rb = new Brand();
							rb.setId(bean.getString("id"));
							rb.setInitial(getString(R.string.text_hot_brand));
							rb.setLogo(bean.getString("logo"));
							rb.setName(bean.getString("name"));
							hotBrands.add(rb);
						}
					}
					// A placeholder Brand with only the hot initial takes row 0 as the hot
					// section's header, so the bar's hot entry and the first head index both point
					// to 0.
					Brand rb = new Brand();
					rb.setInitial(getString(R.string.text_hot_brand));
					infos.add(rb);
					alphaIndexer.put(getString(R.string.text_hot_brand),
							infos.indexOf(rb));
					headIndexList.add(infos.indexOf(rb));
					// 品牌数据
					JSONObject brandArray = obj.getJSONObject("list");
					// Letters are walked in LETTER_ARRAY order, not in the JSON's key order, and a
					// letter absent from the list gets no section. E.g. A with 3 brands fills rows
					// 1 to 3 and B then starts at row 4, giving A→1 and B→4.
					for (int i = 0; i < ConstantUtil.LETTER_ARRAY.length; i++) {
						String letter = ConstantUtil.LETTER_ARRAY[i];
						if (brandArray.has(letter)) {
							JSONArray array = brandArray.getJSONArray(letter);
							for (int j = 0; j < array.length(); j++) {
								JSONObject bean = array.optJSONObject(j);
								rb = new Brand();
								rb.setId(bean.getString("id"));
								rb.setInitial(letter);
								rb.setLogo(bean.getString("logo"));
								rb.setName(bean.getString("name"));
								infos.add(rb);
								if (j == 0) {
									// 首字母list需要计算
									alphaIndexer.put(letter, infos.indexOf(rb));
									headIndexList.add(infos.indexOf(rb));
								}
							}
						}
					}
					// The parsed JSON replaces the cached copy under the same key with a new time,
					// even when it came from the cache.
					DataBean dataBean = new DataBean();
					dataBean.setUrlPath(getRequestData());
					dataBean.setJsonstr(message.result);
					dataBean.setDatetime(System.currentTimeMillis());
					// 删除已有数据
					BrandBeanDao.getInstance().delete(getRequestData());
					// 保存数据
					BrandBeanDao.getInstance().save(dataBean);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToastLong(getString(R.string.error_data));
				}
				// Also reached after a JSONException, so brands parsed before the error are still
				// shown.
				brandAdaptor.setHeadIndexlist(headIndexList);
				brandAdaptor.setHotBrand(hotBrands);
				brandAdaptor.setListBrand(infos);
				brandAdaptor.notifyDataSetChanged();
				mQuickAlphabeticBar.setAlphaIndexer(alphaIndexer);
				if (brandAdaptor.getCount() > 0) {
					// Only a fresh server load (code 1) records the load time; a cache load (code
					// 3) leaves it as it was.
					if(message.requestCode==1){
						// 记录加载成功时间
						ShareUtil.setLong(
								FragmentBrand.BRANDLOADBRAND,
								System.currentTimeMillis());
					}
					hideNetErrorBg(views);
				} else {
					// 数据加载失败
					showNetErrorBg(views, false);
				}
			} else {
				// 数据加载失败
				showNetErrorBg(views, false);
				ToastUtil.showToastShort(message.error);
			}
			break;
		case 2:
			brandModels = new ArrayList<BrandModel>();
			// 车系
			if (message.what == 0) {
				// Same cache fallback as for brands, keyed by the current brand's series request.
				DataBean bean = BrandBeanDao.getInstance().getByUrl(
						getModelRequestData());
				if (bean != null) {
					message.result = bean.getJsonstr();
					message.what = 1;
				}
			}
			if (message.what == 1) {
				try {
					// The reply is an array of groups, each a subBrand name with its list of
					// series; each series takes the group name as its initial for the sticky
					// headers.
					JSONArray jsonArray = new JSONArray(message.result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String subbrand = jsonObject.getString("subBrand");
						JSONArray array = jsonObject.getJSONArray("list");
						for (int j = 0; j < array.length(); j++) {
							JSONObject object = array.getJSONObject(j);
							BrandModel brandModel = new BrandModel();
							brandModel.setInitial(subbrand);
							brandModel.setCount(object.getInt("count"));
							brandModel.setCover(object.getString("cover"));
							brandModel.setId(object.getString("id"));
							brandModel.setMaxPrice(object.getString("maxPrice"));
							brandModel.setMinPrice(object.getString("minPrice"));
							brandModel.setName(object.getString("name"));
							// score and cdate are optional; any other missing field throws a
							// JSONException and ends parsing.
							if(object.has("score"))
								brandModel.setScore(object.getString("score"));
							if(object.has("cdate"))
								brandModel.setCdate(object.getString("cdate"));
							brandModels.add(brandModel);
						}
					}
					DataBean bean = new DataBean();
					bean.setUrlPath(getModelRequestData());
					bean.setJsonstr(message.result);
					bean.setDatetime(System.currentTimeMillis());
					// 删除已有数据
					BrandBeanDao.getInstance().delete(getModelRequestData());
					// 保存数据
					BrandBeanDao.getInstance().save(bean);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToastLong(getString(R.string.error_data));
				}
				// Posted to hide_list, so the list update runs later on the UI thread through the
				// view's message queue.
				hide_list.post(new Runnable() {
					
					@Override
					public void run() {
						modelAdaptor.setModels(brandModels);
						modelAdaptor.notifyDataSetChanged();
						if (modelAdaptor.getCount() > 0) {
							hide_list.setSelection(0);
							hidelistNetDone();
							// Tagging the drawer with the brand id marks its series as loaded, so
							// tapping the same brand again only opens the drawer.
							layout_drawer.setTag(currentBrand.getId());
						} else {
							// 数据加载失败
							hideshowNetErrorBg();
						}
					}
				});

			} else {
				// A non-empty error other than "get data failed" gets the normal error background;
				// an empty error or that exact text gets the null-background variant.
				if (!StringUtil.isEmpty(message.error)
						&& !"get data failed".equals(message.error)) {
					// 数据加载失败
					hideshowNetErrorBg();
				} else {
					hideNetErrorBgNull();
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child started with request code 1 that returns result 1 closes this screen too.
		if (1 == requestCode
				&& resultCode == 1) {
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse of the opening transition set in onCreate.
		overridePendingTransition(R.anim.open_main, R.anim.close_next);// 开启动画
	}
}
