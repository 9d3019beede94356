/*
 * Shows a paged grid of car pictures for one category, fetched by a JSON request whose code and id
 * depend on which screen opened the fragment. Request 1 loads the first page, replaces the grid
 * and caches each item in PicDao; if it fails, the rows cached under the same request string are
 * shown instead. Scrolling to the end or tapping the footer sends request 2, whose offset is the
 * adapter's current count, and its page is appended. A page shorter than numToLoad marks the list
 * complete and removes the footer. Tapping a picture opens BrandImagePagerActivity with the
 * collected URL list and the tapped position.
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.PicDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.BrandModDetail;
import com.cylatra.autonews.domain.Carbase;
import com.cylatra.autonews.domain.Category;
import com.cylatra.autonews.domain.DataBean;
import com.cylatra.autonews.domain.PicAllBean;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.base.BaseNetWorkFragment;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.StringUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.cylatra.autonews.view.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌车系详情图片
 * 
 */
public class BrandCarAllPicListFragment extends BaseNetWorkFragment {

	/**
	 * Picture URLs in load order, handed to the image pager; both request paths append to it, and
	 * it is saved and restored with the instance state.
	 */
	private ArrayList<String> listptah;
	private Carbase car;
	private GridViewWithHeaderAndFooter gridView;
	private MyGridAdapter gridAdapter;
	private ArrayList<PicAllBean> allBeans;
	private BrandModDetail brandModDetail;
	private Category category;
	private Handler handler;
	private String frompager;
	/**
	 * Set once a page returns fewer than numToLoad items; while set, scrolling to the end no
	 * longer asks for more.
	 */
	private boolean allLoad = false;
	/**
	 * Matches the len of 20 sent in every request, so a shorter page means the server has nothing
	 * further.
	 */
	private int numToLoad = 20;
	private RelativeLayout tailView;
	/**
	 * Written by onScroll and read when scrolling stops, because only the idle state triggers
	 * paging.
	 */
	private boolean mLastItemVisible = false;
	/**
	 * Records that the first load ended in the empty state, so restoreState can show the same
	 * background variant rather than the plain error one.
	 */
	private boolean isnull = false;
	/**
	 * True gives one column of large images, false gives three columns of thumbnails.
	 */
	public boolean BIG_STYLE;
	private List<DataBean> beans;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.brandmodelcarallpics, container, false);
		PageName = ConstantUtil.BRAND;
		// initUI reads the arguments and finds the views that onAction, initData and restoreState
		// all use, so it has to run first.
		initUI();
		onAction();
		// A fresh start goes to the network; a recreated fragment shows its saved list without
		// sending a request.
		if(savedInstanceState == null){
			initData();
		} else {
			restoreState(savedInstanceState);
		}
		return view;
	}

	private void initUI() {
		category = (Category) getArguments().getSerializable(ConstantUtil.INTENT_INFO1);
		brandModDetail = (BrandModDetail) getArguments().getSerializable(ConstantUtil.INTENT_FROM);
		frompager = getArguments().getString(ConstantUtil.INTENT_TITLE);
		BIG_STYLE = getArguments().getBoolean(ConstantUtil.INTENT_INFO4);
		// frompager picks the page name here and the request code and id in getRequestData; any
		// other value keeps PageName as BRAND.
		if(frompager.equals("BrandModelDetialActivity")){
			PageName = ConstantUtil.SERIES_PICTURE_LIST;
		}else if(frompager.equals("BrandCarFragmentActivity")){
			PageName = ConstantUtil.MODELS_PICTURE_LIST;
		}
		handler = new Handler();
		listptah = new ArrayList<String>();
		loadingView = (LoadingLayout) view.findViewById(R.id.loadingview);
		gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.gridview);
		tailView = (RelativeLayout) View.inflate(getActivity(),
				R.layout.pull_down_foot, null);
		gridView.addFooterView(tailView);
		gridAdapter = new MyGridAdapter(mContext);
		gridAdapter.big = BIG_STYLE;
		if(BIG_STYLE) {
			gridView.setNumColumns(1);//设置gridview的列数
		} else {
			gridView.setNumColumns(3);//设置gridview的列数
		}
		gridView.setAdapter(gridAdapter);
	}
	
	/**
	 * Switches between one and three columns only when the grid has items and the mode actually
	 * changes, so with an empty grid the adapter keeps its old mode.
	 */
	public void refesh(boolean big) {
		if(gridView != null && gridAdapter != null && gridAdapter.getCount() > 0){
			if(gridAdapter.big != big) {
				if (big) {
					gridView.setNumColumns(1);
				} else {
					gridView.setNumColumns(3);
				}
				// Setting the adapter again drops recycled rows, so getView inflates the new
				// mode's layout instead of reusing a row of the old one.
				gridView.setAdapter(gridAdapter);
				gridAdapter.big = big;
				gridAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The returned string is both the request body and the PicDao cache key, so the same inputs
	 * with requestcode 1 give the same key for save, delete and lookup. Example: requestcode 2
	 * with 40 pictures shown sends offset 40 and len 20, asking for items 40 to 59.
	 */
	private String getRequestData(int requestcode) {
		JSONObject obj = new JSONObject();
		try {
			if(frompager.equals("BrandModelDetialActivity")){
				obj.put("code", 1315);
				obj.put("id", brandModDetail.getId());
				obj.put("categoryId", category.getId());
			}else if(frompager.equals("BrandCarFragmentActivity")){
				// The model is read from the arguments only on this path; the series path uses
				// brandModDetail instead.
				car = (Carbase) getArguments().getSerializable(ConstantUtil.INTENT_INFO3);
				obj.put("code", 1333);
				obj.put("id", car.getId());
				obj.put("categoryId", category.getId());
			}
			obj.put("ltime", 0);
			obj.put("len", 20);
			if(requestcode == 1){
				obj.put("offset", 0);
			} else if(requestcode == 2){
				obj.put("offset", gridAdapter.getCount());
			}
		} catch (JSONException e) {
			return "";
		}
		return obj.toString();
	}

	private void initData() {
		showNetProgress(gridView);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("info", getRequestData(1));
		requestPostAsyncRequest(1, "http://api.carsite.example/v1.1/", params);
	}
	
	/**
	 * Loads the next page as request 2.
	 */
	private void getRefreshData() {
		// A next page still on its way is not asked for again.
		if (isRunning(2)) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("info", getRequestData(2));
		requestPostAsyncRequest(2, "http://api.carsite.example/v1.1/", params);
	}

	private void onAction() {
		loadingView.findViewById(R.id.click_to_load)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initData();
					}
				});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra(ConstantUtil.INTENT_INFO1,  listptah);
				intent.putExtra(ConstantUtil.INTENT_INFO2, position);
				intent.putExtra(ConstantUtil.INTENT_TITLE, category.getName());
				intent.putExtra(ConstantUtil.INTENT_FROM, frompager);
				intent.setClass(getActivity(), BrandImagePagerActivity.class);
				startActivity(intent);
			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging starts only once scrolling comes to rest with the end in view and more
				// pages may remain.
				if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
					if (!allLoad) {
						getRefreshData();
						setListFooterLoading();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
		// True when the visible rows reach the second-to-last item. Example: total 21, first
		// visible 12, 9 visible gives 21 >= 20, so true.
		mLastItemVisible = (totalItemCount > 0)
				&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
			}
		});

		// The footer is only present until allLoad is set, because it is removed at that point, so
		// a tap here always means more may remain.
		tailView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setListFooterLoading();
				getRefreshData();
			}
		});
	}
	@Override
	public void onSaveInstanceState(Bundle saveBundle){
		// Empty lists are saved when nothing has loaded, so restoreState never hands a null list
		// to the adapter.
		if(gridAdapter != null && gridAdapter.picAllBeans != null && gridAdapter.picAllBeans.size() != 0){
			saveBundle.putSerializable("list", gridAdapter.picAllBeans);
			saveBundle.putSerializable("listptah", listptah);
		} else {
			saveBundle.putSerializable("list", new ArrayList<PicAllBean>());
			saveBundle.putSerializable("listptah", new ArrayList<String>());
		}
		saveBundle.putBoolean("allLoad", allLoad);
		saveBundle.putBoolean("isnull", isnull);
		super.onSaveInstanceState(saveBundle);
	}
	/**
	 * Rebuilds the grid from saved state alone: a new adapter in the saved style, no footer once
	 * all pages have loaded, and for an empty list the same background that isnull selected
	 * before.
	 */
	private void restoreState(Bundle savedInstanceState){
		allLoad = savedInstanceState.getBoolean("allLoad");
		isnull = savedInstanceState.getBoolean("isnull");
		allBeans = (ArrayList<PicAllBean>) savedInstanceState.getSerializable("list");
		listptah = (ArrayList<String>) savedInstanceState.getSerializable("listptah");
		gridAdapter = new MyGridAdapter(getActivity());
		gridAdapter.big = BIG_STYLE;
		if(BIG_STYLE) {
			gridView.setNumColumns(1);
		} else {
			gridView.setNumColumns(3);
		}
		if(allLoad) {
			gridView.removeFooterView(tailView);
		}
		gridAdapter.setPiclist(allBeans);
		gridView.setAdapter(gridAdapter);
		if(gridAdapter.getCount() == 0){
			if(isnull) {
				showNetErrorBg(gridView, true);
			} else {
				showNetErrorBg(gridView);
			}
		}
	}
	/**
	 * Casts the host to BrandModelPicListActivity, so whenever the fragment becomes visible it
	 * must be hosted by that activity.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The pager marks its first page visible before the page is attached, when there is no
		// host yet.
		if(isVisibleToUser && getActivity() != null){
			refesh(((BrandModelPicListActivity)getActivity()).BIG_STYLE);
		}
	}

	/**
	 * Footer states: hidden after a successful page, spinner while loading, and a tap-to-load
	 * prompt after a failed or empty page.
	 */
	private void hideListFooter() {
		tailView.setVisibility(View.GONE);
	}

	private void setListFooterLoading() {
		tailView.setVisibility(View.VISIBLE);
		tailView.findViewById(R.id.loding).setVisibility(View.VISIBLE);
		tailView.findViewById(R.id.clicktoload).setVisibility(View.GONE);
	}

	private void resetListFooter() {
		tailView.setVisibility(View.VISIBLE);
		tailView.findViewById(R.id.loding).setVisibility(View.GONE);
		tailView.findViewById(R.id.clicktoload).setVisibility(View.VISIBLE);
	}

	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		if(message.requestCode == 1) {
			// Every first-page result starts new lists, so the grid and cache get only this
			// response's items.
			allBeans = new ArrayList<PicAllBean>();
			beans = new ArrayList<DataBean>();
			if(message.what == 1) {
				try {
					JSONObject jsonObject = new JSONObject(message.result);
					if(jsonObject.has("list")){
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							PicAllBean allBean = new PicAllBean();
							allBean.setId(object.getString("id"));
							allBean.setPicUrl(object.getString("picUrl"));
							// The category id comes from the top-level response object, not from
							// the item.
							allBean.setCategoryId(jsonObject.getString("categoryId"));
							listptah.add(object.getString("picUrl"));
							allBeans.add(allBean);
							DataBean bean = new DataBean();
							// The key is always the first-page request, so only first-page rows
							// are cached and later pages are never stored.
							bean.setUrlPath(getRequestData(1));
							bean.setJsonstr(object.toString());
							bean.setDatetime(System.currentTimeMillis());
							beans.add(bean);
						}
					}
					// The Handler was created on the thread that ran initUI, so the delete and
					// save run later on that thread, after this callback returns. Deleting first
					// makes the saved rows replace the old cache for this key.
					handler.post(new Runnable() {
						@Override
						public void run() {
							PicDao.getInstance().delete(getRequestData(1));
							PicDao.getInstance().saveList(beans);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToastLong(getActivity().getString(R.string.error_data));
				}

				// Example: 12 items is below 20, so the list is complete and the footer goes; 20
				// items keep the footer for paging.
				if (allBeans.size() > 0) {
					if (allBeans.size() < numToLoad) {
						allLoad = true;
						gridView.removeFooterView(tailView);
					}
					gridAdapter.setPiclist(allBeans);
					hideNetErrorBg(gridView);
				} else {
					isnull = true;
					showNetErrorBg(gridView, true);
				}
			} else {
				// On failure, the rows cached under the first-page key are rebuilt from their
				// stored JSON.
				List<DataBean> beanList = PicDao.getInstance().getListByUrl(getRequestData(1));
				if(beanList.size() > 0){
					for(DataBean dataBean : beanList){
						PicAllBean picAllBean = new PicAllBean();
						picAllBean.setDataByJson(dataBean.getJsonstr());
						listptah.add(picAllBean.getPicUrl());
						allBeans.add(picAllBean);
					}
					gridAdapter.setPiclist(allBeans);
					if (allBeans.size() < numToLoad) {
						allLoad = true;
						gridView.removeFooterView(tailView);
					} else {
						// A full cached page may have more after it, so the footer offers
						// tap-to-load.
						resetListFooter();
					}
					hideNetErrorBg(gridView);
				} else {
					// An empty error message or "get data failed" is treated as no data and shows
					// the empty background; any other error shows the error background plus the
					// message.
					if(StringUtil.isEmpty(message.error) || "get data failed".equals(message.error)){
						isnull = true;
						showNetErrorBg(gridView, true);
					} else {
						showNetErrorBg(gridView);
						ToastUtil.showToastShort(message.error);
					}
				}
			}
		} else if (message.requestCode == 2) {
			// This local list holds only the new page; AddPiclist appends it to the adapter's
			// list.
			ArrayList<PicAllBean> allBeans = new ArrayList<PicAllBean>();
			if(message.what == 1) {
				try {
					JSONObject jsonObject = new JSONObject(message.result);
					// Unlike the first page, there is no check for "list" here; a missing list
					// throws, is caught, and leaves an empty page, which resets the footer so the
					// user can retry.
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						PicAllBean allBean = new PicAllBean();
						allBean.setId(object.getString("id"));
						allBean.setPicUrl(object.getString("picUrl"));
						allBean.setCategoryId(jsonObject.getString("categoryId"));
						listptah.add(object.getString("picUrl"));
						allBeans.add(allBean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (allBeans.size() > 0) {
					if (allBeans.size() < numToLoad) {
						allLoad = true;
						gridView.removeFooterView(tailView);
					}
					gridAdapter.AddPiclist(allBeans);
					hideListFooter();
				} else {
					resetListFooter();
				}
			} else {
				// A failed page resets the footer to tap-to-load so the user can ask again.
				resetListFooter();
			}
		}
	}

	@Override
	protected void onPreExecute(int requestCode) {

	}
	/**
	 * Holds the picture list and the display mode; big picks both the row layout and the image
	 * size suffix.
	 */
	@SuppressLint("InflateParams")
	public class MyGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ViewHolder viewHolder;
		public boolean big = false;
		public ArrayList<PicAllBean> picAllBeans = new ArrayList<PicAllBean>();
		private class ViewHolder{
			ImageView imageview;
		}
		public MyGridAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}
		
		/**
		 * Clears the list it held, then takes the given list by reference, so passing the list it
		 * already holds would empty it. A null argument would make getCount throw.
		 */
		public void setPiclist(ArrayList<PicAllBean> pics){
			if(picAllBeans != null){
				picAllBeans.clear();
			}
			picAllBeans = pics;
			notifyDataSetChanged();
		}

		public void AddPiclist(ArrayList<PicAllBean> pics){
			picAllBeans.addAll(pics);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return picAllBeans.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean; callers look up beans in picAllBeans.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PicAllBean pic = picAllBeans.get(position);
			if (convertView == null) {
				if(big) {
					convertView = inflater.inflate(R.layout.brand_car_pic_gridbig_item, null);
				} else {
					convertView = inflater.inflate(R.layout.brand_car_pic_grid_item, null);
				}
				viewHolder = new ViewHolder();
				viewHolder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The image URL is the picture URL, a slash, then the size suffix for the current
			// mode.
			if(big) {
				GlobalApplication.getImageLoader().displayImage(pic.getPicUrl() + "/" + ConstantUtil.URL_IMG_BRAND_MODEL_DETAIL_BIGIMG, viewHolder.imageview, GlobalApplication.getLoaderOptionsImage());
			} else {
				GlobalApplication.getImageLoader().displayImage(pic.getPicUrl() + "/" + ConstantUtil.URL_IMG_BRAND_MODEL, viewHolder.imageview, GlobalApplication.getLoaderOptionsImage());
			}
			return convertView;
		}

	}
}
