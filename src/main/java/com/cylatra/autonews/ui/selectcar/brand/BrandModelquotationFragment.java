/*
 * Shows dealer quotations for one car model in the user's province and city, and lets the user
 * view a dealer's position, book through BrandModelYYSJActivity, or call the dealer. The area
 * starts from the cached user's saved province and city. A location fix or an area returned by
 * another screen replaces it, and each change sends a new request built from the shared province
 * and city fields. Responses are parsed in networkCallBack, cached under a URL key and fed to the
 * inner adapter, and when a request fails the cached text for the same key is used instead.
 * Location updates run until a fix with a city arrives, the 10 second timer fires, or the fragment
 * is destroyed.
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.cylatra.autonews.R;
import com.cylatra.autonews.db.AreaDao;
import com.cylatra.autonews.db.BrandBeanDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.BrandModDetail;
import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.domain.BrandModelQuotation;
import com.cylatra.autonews.domain.BrandModelpromotion;
import com.cylatra.autonews.domain.Car;
import com.cylatra.autonews.domain.City;
import com.cylatra.autonews.domain.DataBean;
import com.cylatra.autonews.ui.PositionShowActivity;
import com.cylatra.autonews.ui.account.AccountLoginActivity;
import com.cylatra.autonews.ui.base.BaseNetWorkFragment;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.cylatra.autonews.view.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandModelquotationFragment extends BaseNetWorkFragment implements AMapLocationListener, Runnable{

	private MyAdaptor modelAdaptor;
	/**
	 * Both start as empty City objects so getJsonObject can read their ids before any area is
	 * known; setData, onLocationChanged and onActivityResult replace them.
	 */
	private City province = new City(), city = new City();
	private ListView listView;
	private TextView provincetTextView, cityTextView;
	/**
	 * Set from the last location fix; a null locationCity tells run that no usable fix has
	 * arrived.
	 */
	private String locationCity = null;
	private String locationProvince = null;
	private List<BrandModelQuotation> brandModels;
	private AMapLocation aMapLocation;
	private BrandModel brand;
	private Car car;
	private BrandModDetail brandModDetail;
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Posts the 10 second location timeout, which calls run on this fragment.
	 */
	private Handler handler = new Handler();

	private RelativeLayout postitionLayout;

	/**
	 * Order matters: initUI binds the views and reads the arguments that onAction, setData and
	 * getJsonObject use, and setData fills province and city before initData sends them.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.brandmodel_quotation, container, false);
		initUI();
		onAction();
		setData();
		initData();
		return view;
	}

	private void initUI() {
		// The arguments must carry INTENT_TITLE naming the caller, and it decides whether the
		// model arrives as a BrandModel or as a Car with its BrandModDetail. Any other title
		// leaves both unset, and getJsonObject then sends no "id".
		if (getArguments().getString(ConstantUtil.INTENT_TITLE).equals("BrandModelDetialActivity")) {
			brand = (BrandModel) getArguments().getSerializable(ConstantUtil.INTENT_INFO1);
		} else if (getArguments().getString(ConstantUtil.INTENT_TITLE).equals("BrandCarFragmentActivity")) {
			car = (Car) getArguments().getSerializable(ConstantUtil.INTENT_INFO1);
			brandModDetail = (BrandModDetail) getArguments().getSerializable(ConstantUtil.INTENT_INFO2);
		}
		aMapLocManager = LocationManagerProxy.getInstance(getActivity());
		// Requests fixes from the "lbs" provider with a 2000 ms interval and a 10 m distance
		// threshold; they arrive in onLocationChanged(AMapLocation).
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
		// give up locating if no fix arrives within 10 seconds
		handler.postDelayed(this, 10 * 1000);

		loadingView = (LoadingLayout) view.findViewById(R.id.loadingview);
		provincetTextView = (TextView) view.findViewById(R.id.province);
		cityTextView = (TextView) view.findViewById(R.id.city);
		listView = (ListView) view.findViewById(R.id.listview);
		postitionLayout = (RelativeLayout) view.findViewById(R.id.linearlayout);
		modelAdaptor = new MyAdaptor(getActivity());
		listView.setAdapter(modelAdaptor);

	}

	/**
	 * Fills the area from the cached user: a province id above zero is looked up in AreaDao, then
	 * the city under that province. When the city's name equals the province's name, only the
	 * province label is shown and the city view is hidden. With no user or no ids, the label shows
	 * the unset text and province and city stay empty objects.
	 */
	private void setData() {
		String area = "";
		if (CacheUtil.getUser() != null) {
			if (CacheUtil.getUser().getProvince() > 0) {
				province = AreaDao.getInstance().getProvince(CacheUtil.getUser().getProvince());
				area = province.getName();
				provincetTextView.setText(area);
			}
			if (province != null && CacheUtil.getUser().getCity() > 0) {
				city = AreaDao.getInstance().getCity(province.get_id(), CacheUtil.getUser().getCity());
				if (!city.getName().equals(area)) {
					area = city.getName();
					cityTextView.setText(area);
					cityTextView.setVisibility(View.VISIBLE);
				} else {
					cityTextView.setVisibility(View.GONE);
				}
			}
		}
		if ("".equals(area)) {
			area = getActivity().getString(R.string.personal_info_unset);
			cityTextView.setVisibility(View.GONE);
			provincetTextView.setText(area);
		}
	}

	/**
	 * Applies the same display rules as setData to the fields as already set, so it can run after
	 * onActivityResult fills them; a null field is skipped, not looked up.
	 */
	private void setProvinceCity() {
		String area = "";
		if (province != null) {
			area = province.getName();
			provincetTextView.setText(area);
		}
		if (province != null && city != null) {
			if (!city.getName().equals(area)) {
				area = city.getName();
				cityTextView.setText(area);
				cityTextView.setVisibility(View.VISIBLE);
			} else {
				cityTextView.setVisibility(View.GONE);
			}
		}
		if ("".equals(area)) {
			area = getActivity().getString(R.string.personal_info_unset);
			cityTextView.setVisibility(View.GONE);
			provincetTextView.setText(area);
		}
	}

	/**
	 * Builds the GET form of the request only as the BrandBeanDao key, so the same model, province
	 * and city map to one cached response; the request itself goes out as a POST.
	 */
	private String getRequestData() {
		return "http://api.carportal.example/v1.1/?info=" + getJsonObject().toString();
	}

	/**
	 * Request body: code 1316, the model id from brand or car depending on the caller title, and
	 * the province and city ids; province and city must be non-null here.
	 */
	private JSONObject getJsonObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", 1316);
			if (getArguments().getString(ConstantUtil.INTENT_TITLE).equals("BrandModelDetialActivity")) {
				obj.put("id", brand.getId());
			} else if (getArguments().getString(ConstantUtil.INTENT_TITLE).equals("BrandCarFragmentActivity")) {
				obj.put("id", car.getId());
			}
			obj.put("province", province.get_id());
			obj.put("city", city.get_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Shows the progress view over the list first; onAction also uses this as the retry behind
	 * click_to_load.
	 */
	private void initData() {
		showNetProgress(listView);
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("info", getJsonObject().toString());
		requestPostAsyncRequest(1, "http://api.carportal.example/v1.1/", params);

	}

	/**
	 * Sends the same request as initData without the progress view, after the area changes,
	 * passing 2 instead of 1 as the first argument.
	 */
	private void refreshData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("info", getJsonObject().toString());
		requestPostAsyncRequest(2, "http://api.carportal.example/v1.1/", params);
	}

	@Override
	protected void onPreExecute(int what) {

	}

	private void onAction() {
		loadingView.findViewById(R.id.click_to_load).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initData();
			}

		});

		postitionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}

		});
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		stopLocation();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_UPDATE_AREA is handled; the returned intent must carry both City
		// parcelables, and the labels are updated before the new request goes out.
		if (resultCode == ConstantUtil.RESULT_UPDATE_AREA) {
			province = (City) data.getParcelableExtra(ConstantUtil.INTENT_INFO1);
			city = (City) data.getParcelableExtra(ConstantUtil.INTENT_INFO2);
			setProvinceCity();
			refreshData();
		}
	}

	/**
	 * Rebuilds the quotation list from each response. A what of 0 with a cached entry for the
	 * current key is handled as a success on the cached text; a what of 1 is parsed, and any other
	 * value shows the error background and the message's error text.
	 */
	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		brandModels = new ArrayList<BrandModelQuotation>();

		// fall back to the cached response when the request failed
		if (message.what == 0) {
			DataBean bean = BrandBeanDao.getInstance().getByUrl(getRequestData());
			if (bean != null) {
				message.result = bean.getJsonstr();
				message.what = 1;
			}
		}

		if (message.what == 1) {
			try {
				JSONObject result = new JSONObject(message.result);
				// The quotations sit under "list" in a top-level object, unlike the bare array
				// parsed in BrandModelsActivity.
				JSONArray jsonArray = result.getJSONArray("list");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					BrandModelQuotation quotation = new BrandModelQuotation();
					quotation.setAddress(jsonObject.getString("address"));
					// Longitude is read only when latitude is present, so an item with latitude
					// but no longitude throws.
					if (jsonObject.has("latitude")) {
						quotation.setLatitude(jsonObject.getDouble("latitude"));
						quotation.setLongitude(jsonObject.getDouble("longitude"));
					}
					quotation.setFctPrice(jsonObject.getString("fctPrice"));
					quotation.setId(jsonObject.getString("id"));
					quotation.setName(jsonObject.getString("name"));
					quotation.setPhone(jsonObject.getString("phone"));
					quotation.setType(jsonObject.getString("type"));
					// Only "promotion" and the position are optional. A missing field among the
					// others throws and ends the loop.
					if (jsonObject.has("promotion")) {
						JSONArray jsonArray2 = jsonObject.getJSONArray("promotion");
						for (int j = 0; j < jsonArray2.length(); j++) {
							BrandModelpromotion modelpromotion = new BrandModelpromotion();
							modelpromotion.setTitle(jsonArray2.getJSONObject(j).getString("title"));
							modelpromotion.setUrl(jsonArray2.getJSONObject(j).getString("url"));
							quotation.addPromotion(modelpromotion);
						}
					}
					brandModels.add(quotation);
				}
				// Reached only when the whole list parsed: replaces any earlier cache entry for
				// this key with the response text and the current time, even when that text itself
				// came from the cache.
				DataBean bean = new DataBean();
				bean.setUrlPath(getRequestData());
				bean.setJsonstr(message.result);
				bean.setDatetime(System.currentTimeMillis());
				BrandBeanDao.getInstance().delete(getRequestData());
				BrandBeanDao.getInstance().save(bean);
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToastLong(getActivity().getString(R.string.error_data));
			}

			modelAdaptor.setModels(brandModels);
			modelAdaptor.notifyDataSetChanged();
			// An empty "list" is shown the same way as a failure, with the error background.
			if (modelAdaptor.getCount() > 0) {
				hideNetErrorBg(listView);
			} else {
				showNetErrorBg(listView);
			}
		} else {
			showNetErrorBg(listView);
			ToastUtil.showToastShort(message.error);
		}
	}

	@SuppressLint("InflateParams")
	public class MyAdaptor extends BaseAdapter {

		private List<BrandModelQuotation> brandModels = new ArrayList<BrandModelQuotation>();
		private LayoutInflater inflater;

		public MyAdaptor(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * Keeps the given list by reference; callers must follow with notifyDataSetChanged, as
		 * networkCallBack does.
		 */
		public void setModels(List<BrandModelQuotation> brandModels) {
			this.brandModels = brandModels;
		}

		public int getCount() {
			return brandModels.size();
		}

		public Object getItem(int position) {
			return brandModels.get(position);
		}

		/**
		 * The position serves as the id, so ids can refer to different items after setModels.
		 */
		public long getItemId(int position) {
			return position;
		}

		// 创建View方法
		public View getView(int position, View convertView, ViewGroup parent) {
			final BrandModelQuotation quotation = brandModels.get(position);
			ViewHolder viewHolder;

			// Rows are recycled with a ViewHolder kept in the tag; every field and listener below
			// is set again for the current item.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.brandmodelbaojia_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.price = (TextView) convertView.findViewById(R.id.privace);
				viewHolder.address = (TextView) convertView.findViewById(R.id.address);
				viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
				viewHolder.btn_yysj = (LinearLayout) convertView.findViewById(R.id.btn_yysj);
				viewHolder.btn_xunjia = (LinearLayout) convertView.findViewById(R.id.btn_xunjia);
				viewHolder.layout2 = (LinearLayout) convertView.findViewById(R.id.layout2);
				viewHolder.item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.title.setText(quotation.getName());
			viewHolder.price.setText(quotation.getFctPrice());
			viewHolder.address.setText(quotation.getAddress());

			// a recycled row still holds the promotions of its previous item
			viewHolder.item_layout.removeAllViews();
			if (quotation.getPromotion().size() > 0) {
				viewHolder.layout2.setVisibility(View.VISIBLE);
				for (BrandModelpromotion brandModelpromotion : quotation.getPromotion()) {
					View lineView = LayoutInflater.from(getActivity()).inflate(R.layout.brandmodeladvertisement_item, null);
					TextView textView = (TextView) lineView.findViewById(R.id.advertisement);
					textView.setText(brandModelpromotion.getTitle());
					lineView.setTag(brandModelpromotion);
					lineView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
					viewHolder.item_layout.addView(lineView);
				}
			} else {
				viewHolder.layout2.setVisibility(View.GONE);
			}

			// Listeners are attached again on each bind so they capture this row's quotation, not
			// the one the recycled view showed before. Items sent without latitude pass the
			// quotation's default coordinates.
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PositionShowActivity.class);
					intent.putExtra(ConstantUtil.INTENT_PARAM_LATITUDE, quotation.getLatitude());
					intent.putExtra(ConstantUtil.INTENT_PARAM_LONGITUDE, quotation.getLongitude());
					intent.putExtra(ConstantUtil.INTENT_PARAM_ADDRESS, quotation.getAddress());
					startActivity(intent);
				}
			});

			viewHolder.btn_yysj.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The booking reads the user: a logged-out user logs in first.
					if (CacheUtil.getUser() == null) {
						startActivity(new Intent(mContext, AccountLoginActivity.class));
						return;
					}
					// Passes on the same caller title and model objects this fragment received, so
					// the booking screen tells the two cases apart in the same way.
					Intent intent = new Intent(mContext, BrandModelYYSJActivity.class);
					if (getArguments().getString(ConstantUtil.INTENT_TITLE).equals("BrandModelDetialActivity")) {
						intent.putExtra(ConstantUtil.INTENT_INFO1, brand);
						intent.putExtra(ConstantUtil.INTENT_TITLE, "BrandModelDetialActivity");
					} else if (getArguments().getString(ConstantUtil.INTENT_TITLE).equals("BrandCarFragmentActivity")) {
						intent.putExtra(ConstantUtil.INTENT_INFO1, car);
						intent.putExtra(ConstantUtil.INTENT_INFO2, brandModDetail);
						intent.putExtra(ConstantUtil.INTENT_TITLE, "BrandCarFragmentActivity");
					}

					// The ids go as strings in a fixed order, province then city, and are read at
					// click time, so a later area change is included.
					ArrayList<String> province_city = new ArrayList<String>();
					province_city.add("" + province.get_id());
					province_city.add("" + city.get_id());
					intent.putStringArrayListExtra(ConstantUtil.INTENT_INFO3, province_city);
					startActivity(intent);

				}
			});

			viewHolder.btn_xunjia.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The prompt shows the dealer's phone; confirming starts ACTION_CALL, which
					// dials at once and needs the call permission.
					final AlertDialog dialog = new AlertDialog(mContext, null,
							String.format(getActivity().getString(R.string.dialog_question_dial), quotation.getPhone()));
					dialog.setRightButton(getActivity().getString(R.string.dialog_confirm), new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + quotation.getPhone()));
							startActivity(intent);
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});

			return convertView;
		}

		private class ViewHolder {
			TextView title;
			TextView price;
			TextView address;
			RelativeLayout layout;
			LinearLayout btn_xunjia;
			LinearLayout btn_yysj;
			LinearLayout layout2;
			LinearLayout item_layout;
		}
	}

	/**
	 * Removes this listener and destroys the manager, then clears the field so later calls from
	 * run or onDestroy do nothing.
	 */
	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Runs 10 s after initUI. After a fix with a city, updates have already stopped.
	 */
	@Override
	public void run() {
		if (aMapLocation == null || locationCity == null) {
			stopLocation();
		}
	}

	/**
	 * Acts only on a fix that includes a city: it stops further updates, shows the place, maps it
	 * to AreaDao ids and sends the request again. Fixes without a city change nothing.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			aMapLocation = location;
			locationCity = location.getCity();
			locationProvince = location.getProvince();
			if (aMapLocation != null && locationCity != null) {
				stopLocation();
				// With no province in the fix, the city name, cut at the first city suffix
				// character, is looked up as a province. When that lookup yields no id, city
				// becomes an empty City.
				if (locationProvince == null) {
					provincetTextView.setText(locationCity);
					cityTextView.setVisibility(View.GONE);
					province = AreaDao.getInstance().getProvince(locationCity.split("市")[0]);
					city = province.get_id() == null ? new City()
							: AreaDao.getInstance().getCity(province.get_id(), locationCity.split("市")[0]);
				} else {
					provincetTextView.setText(locationProvince);
					cityTextView.setText(locationCity);
					cityTextView.setVisibility(View.VISIBLE);
					// The province name is cut at the province suffix and the city name at the
					// city suffix before each lookup, so a name that is a bare name plus its
					// suffix is looked up by the bare name.
					province = AreaDao.getInstance().getProvince(locationProvince.split("省")[0]);
					city = province.get_id() == null ? new City()
							: AreaDao.getInstance().getCity(province.get_id(), locationCity.split("市")[0]);
				}
				refreshData();
			}
		}
	}
}
