/*
 * Shows the brand list for choosing a car: a hot-brand section, then brands grouped by initial
 * letter, with an alphabet bar that jumps to each group. initData either replays the JSON cached
 * in BrandBeanDao, when the stored load time is under a day old or missing, or posts a request.
 * Both paths end in networkCallBack, which rebuilds infos, hotBrands, headIndexList and
 * alphaIndexer, hands them to the adapter and the bar, and rewrites the cache. onSaveInstanceState
 * stores those four collections, and restoreState puts them back instead of reloading. A tapped
 * row's Brand goes to the host activity, which must be a SlidingMenuAboveSelectCar.
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.BrandBeanDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.Brand;
import com.cylatra.autonews.domain.DataBean;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.Animation.AnimationExecutor;
import com.cylatra.autonews.ui.adapter.BrandAdaptor;
import com.cylatra.autonews.ui.base.BaseNetWorkFragment;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.ui.selectcar.SlidingMenuAboveSelectCar;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.ShareUtil;
import com.cylatra.autonews.utils.StringUtil;
import com.cylatra.autonews.utils.ToastUtil;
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
 * 品牌Fragment
 */
@SuppressLint("InlinedApi")
public class FragmentBrand extends BaseNetWorkFragment {

	/**
	 * Preference key holding the time of the last network load of the brand list; hasDaoData
	 * compares it with the current time.
	 */
	public static final String BRANDLOADBRAND = "BRNADLOADBRAND";
	public static final String TAG = "FragmentBrand";
	private RelativeLayout container;
	private BrandAdaptor brandAdaptor;
	private ExpandableStickyListHeadersListView listview;
	private List<View> views;
	/**
	 * Adapter positions where a section header starts, filled by networkCallBack in list order.
	 */
	private ArrayList<Integer> headIndexList;
	private ArrayList<Brand> infos;
	private ArrayList<Brand> hotBrands;
	/**
	 * Maps a section label, either the hot-brand string or a letter, to the position of that
	 * section's first row for the alphabet bar.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private QuickAlphabeticBar mQuickAlphabeticBar;
	private Button button;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.subpage_4s, container, false);
		PageName = ConstantUtil.BRAND;
		initUI();
		onAction();
		// A fresh fragment loads data, while a recreated one reuses the saved lists, which needs
		// initUI to have built the adapter and bar first.
		if (savedInstanceState == null) {
			initData();
		} else {
			restoreState(savedInstanceState);
		}
		return view;
	}

	private void restoreState(Bundle savedInstanceState) {
		// 恢复数据
		infos = (ArrayList<Brand>) savedInstanceState.getSerializable("list");
		hotBrands = (ArrayList<Brand>) savedInstanceState
				.getSerializable("hotlist");
		headIndexList = (ArrayList<Integer>) savedInstanceState
				.getSerializable("headIndex");
		alphaIndexer = (HashMap<String, Integer>) savedInstanceState
				.getSerializable("alphaIndexer");
		// 恢复ListView 文字
		brandAdaptor.setHotBrand(hotBrands);
		brandAdaptor.setHeadIndexlist(headIndexList);
		brandAdaptor.setListBrand(infos);
		brandAdaptor.notifyDataSetChanged();
		mQuickAlphabeticBar.setAlphaIndexer(alphaIndexer);
		// 判断是否显示正确的背景
		if (brandAdaptor.getCount() > 1) {
			// The count must be above 1 to hide the error background, the same test
			// networkCallBack uses.
			hideNetErrorBg(views);
		} else {
			showNetErrorBg(views);
		}
	}

	/**
	 * initUI and init Instance
	 */
	private void initUI() {
		container = (RelativeLayout) view.findViewById(R.id.container);
		loadingView = (LoadingLayout) view.findViewById(R.id.loadingview);
		button = (Button) view.findViewById(R.id.fast_position);
		infos = new ArrayList<Brand>();
		listview = (ExpandableStickyListHeadersListView) view
				.findViewById(R.id.listview);
		mQuickAlphabeticBar = (QuickAlphabeticBar) view
				.findViewById(R.id.fast_scroller);
		mQuickAlphabeticBar.init(button);
		mQuickAlphabeticBar.setListView(listview);
		// Views handed to the progress and error helpers so that they are shown or hidden
		// together.
		views = new ArrayList<View>();
		views.add(container);
		views.add(mQuickAlphabeticBar);
		brandAdaptor = new BrandAdaptor(mContext, this);
		listview.setAdapter(brandAdaptor);
	}

	/**
	 * ListView的动画和按钮的点击事件。
	 */
	private void onAction() {
		listview.setAnimExecutor(new AnimationExecutor());
		// Tapping the reload control reruns initData, which again prefers a fresh cache over the
		// network.
		loadingView.findViewById(R.id.click_to_load).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initData();
					}
				});

		// Image loading pauses during flings but not during ordinary scrolls.
		listview.setOnScrollListener(new PauseOnScrollListener(GlobalApplication
				.getImageLoader(), false, true));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The Brand is read from the tag on the row's text view, so the adapter must set
				// that tag on every row.
				Brand rb = (Brand) view.findViewById(R.id.textview).getTag();
				((SlidingMenuAboveSelectCar)getActivity()).initModelData(rb);
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hides the fast-position button when the page leaves view; the null check covers calls
		// made before initUI has built the adapter and the button.
		if (!isVisibleToUser) {
			if (brandAdaptor != null && brandAdaptor.getCount() > 0
					&& button.getVisibility() == View.VISIBLE)
				button.setVisibility(View.INVISIBLE);
		}
	}

	private void initData() {
		if (brandAdaptor != null && brandAdaptor.getCount() > 0
				&& button.getVisibility() == View.VISIBLE) {
			button.setVisibility(View.INVISIBLE);
		}
		showNetProgress(views);
		// A fresh cache is replayed at once through networkCallBack with requestCode 3 and what 1,
		// so no network call is made.
		if (hasDaoData()) {
			AsyncTaskMessage message = new AsyncTaskMessage();
			// 3: 从本地缓存读取
			message.requestCode = 3;
			message.result = BrandBeanDao.getInstance()
					.getByUrl(getRequestData()).getJsonstr();
			message.what = 1;
			networkCallBack(message);
		} else {
			// Otherwise the same fixed JSON is posted as the info parameter under requestCode 1.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("info", getJsonObject().toString());
			requestPostAsyncRequest(1, "http://app.carnews.example/v1.1/", params);
		}
	}

	public static boolean hasDaoData() {
		// A missing load time defaults to now, so its age is 0 and only the cached row decides.
		// 24*3600*1000 is 86,400,000 ms and fits in an int; a load 25 hours ago gives 90,000,000
		// ms and forces a network request.
		long cur = System.currentTimeMillis();
		long loadTime = ShareUtil.getLong(BRANDLOADBRAND, cur);
		DataBean dataBean = BrandBeanDao.getInstance().getByUrl(
				getRequestData());
		return ((cur - loadTime) < 24 * 3600 * 1000 && dataBean != null && StringUtil
				.isNotEmpty(dataBean.getJsonstr()));
	}

	@Override
	public void onSaveInstanceState(Bundle saveBundle) {
		// Saved as Serializable so restoreState can refill the adapter without reloading;
		// hotBrands, headIndexList and alphaIndexer are still null if networkCallBack has not run
		// yet.
		saveBundle.putSerializable("list", infos);
		saveBundle.putSerializable("hotlist", hotBrands);
		saveBundle.putSerializable("headIndex", headIndexList);
		saveBundle.putSerializable("alphaIndexer", alphaIndexer);
		super.onSaveInstanceState(saveBundle);
	}

	static String getRequestData() {
		// Also serves as the cache key: getByUrl, delete and save all use this string, built from
		// the same fixed fields every time.
		return "http://app.carnews.example/v1.1/" + "?info=" + getJsonObject().toString();
	}

	private static JSONObject getJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Fixed request fields; nothing here depends on user input.
			jsonObject.put("code", "1311");
			jsonObject.put("updatetime", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Nothing to prepare here, because initData has already shown the progress state.
	 */
	@Override
	protected void onPreExecute(int requestCode) {

	}

	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		// Network replies (1) and cache replays (3) share one parser.
		switch (message.requestCode) {
		case 1:
		case 3:
			// New collections are made on every call, so a reload does not append to the previous
			// result.
			infos = new ArrayList<Brand>();
			alphaIndexer = new HashMap<String, Integer>();
			headIndexList = new ArrayList<Integer>();
			hotBrands = new ArrayList<Brand>();
			// When what is 0 the request failed, and any cached copy is used whatever its age;
			// only a missing row leads to the error branch.
			if (message.what == 0) {
				DataBean dataBean = BrandBeanDao.getInstance().getByUrl(
						getRequestData());
				if (dataBean != null) {
					message.result = dataBean.getJsonstr();
					message.what = 1;
				}
			}
			if (message.what == 1) {
				JSONObject brandObject = null;
				try {
					JSONObject obj = new JSONObject(message.result);
					/*
					 * 获取热点品牌的信息
					 */
					JSONArray hotArray = obj.getJSONArray("hot");
					// The loop walks the whole array, but only the first eight entries become hot
					// brands, each labelled with the hot-brand string as its initial.
					for (int i = 0; i < hotArray.length(); i++) {
						// 只添加前八个热点品牌
						if (i < 8) {
							JSONObject bean = hotArray.optJSONObject(i);
							Brand rb = new Brand();
							rb.setId(bean.getString("id"));
							rb.setInitial(getActivity().getString(R.string.text_hot_brand));
							rb.setLogo(bean.getString("logo"));
							rb.setName(bean.getString("name"));
							hotBrands.add(rb);
						}
					}
					/**
					 * 添加一个空白模具用来放置热点的位置
					 */
					Brand rb = new Brand();
					// A blank Brand takes position 0 as the slot for the hot brands; it is the
					// first header and the target of the hot label in the alphabet bar.
					rb.setInitial(getActivity().getString(R.string.text_hot_brand));
					infos.add(rb);
					alphaIndexer.put(getActivity().getString(R.string.text_hot_brand), infos.indexOf(rb));
					headIndexList.add(infos.indexOf(rb));
					//循环遍历，取出
					brandObject = obj.getJSONObject("list");
					// Letters are visited in LETTER_ARRAY order, which sets the list order; a
					// letter missing from the reply or holding an empty array gets no rows and no
					// header.
					for (int i = 0; i < ConstantUtil.LETTER_ARRAY.length; i++) {
						String letter = ConstantUtil.LETTER_ARRAY[i];
						if (brandObject.has(letter)) {
							JSONArray array = brandObject.getJSONArray(letter);
							if (array.length() > 0){
							for (int j = 0; j < array.length(); j++) {
								// 获取Brand的Json对象
								JSONObject bean = array.optJSONObject(j);
								rb = new Brand();
								rb.setId(bean.getString("id"));
								rb.setInitial(letter);
								rb.setLogo(bean.getString("logo"));
								rb.setName(bean.getString("name"));
								infos.add(rb);
									// The first brand of each letter is that letter's
									// alphaIndexer entry and header, so the bar jumps to it. Example: the
									// placeholder at 0 and three "A" brands at 1 to 3 give A → 1,
									// and the first "B" brand lands at 4.
									if (j == 0) {
										alphaIndexer.put(letter,infos.indexOf(rb));
										headIndexList.add(infos.indexOf(rb));
									}
								}
							}
						}

					}
					// This is reached only if the whole reply parsed. The cache row is replaced
					// with the raw text and the current time, even when the text came from the
					// cache itself.
					DataBean dataBean = new DataBean();
					dataBean.setUrlPath(getRequestData());
					dataBean.setJsonstr(message.result);
					dataBean.setDatetime(System.currentTimeMillis());
					BrandBeanDao.getInstance().delete(getRequestData());
					BrandBeanDao.getInstance().save(dataBean);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToastLong(getActivity().getString(R.string.error_data));
				}
				brandAdaptor.setHeadIndexlist(headIndexList);
				brandAdaptor.setHotBrand(hotBrands);
				brandAdaptor.setListBrand(infos);
				brandAdaptor.notifyDataSetChanged();
				mQuickAlphabeticBar.setAlphaIndexer(alphaIndexer);
				if (brandAdaptor.getCount() > 1) {
					// Only a network load refreshes the load time, so replaying the cache never
					// extends its one-day lifetime.
					if (message.requestCode == 1) {
						ShareUtil.setLong(BRANDLOADBRAND,
								System.currentTimeMillis());
					}
					hideNetErrorBg(views);
				} else {
					showNetErrorBg(views);
				}
			} else {
				// A what other than 1 here means there was neither a reply nor a cached copy.
				showNetErrorBg(views);
				ToastUtil.showToastShort(message.error);
			}
			break;

		default:
			break;
		}
	}
}
