/*
 * Shows the cars of one brand model and lets the user add one to a local comparison list. onCreate
 * reads the BrandModel from the intent extras and posts a list request with requestCode 1.
 * networkCallBack parses the carList reply into the adapter and caches the raw JSON. If the reply
 * has no data, it falls back to that cache. Tapping a row stores the car through addCareCars. When
 * the store succeeds, BrandContrastActivity opens.
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.BrandBeanDao;
import com.cylatra.autonews.db.CarDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.BrandModDetail;
import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.domain.Car;
import com.cylatra.autonews.domain.DataBean;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentModelConstractActivity extends BaseNetWorkActivity {
	/**
	 * Brand model from the intent extras; its name titles the screen, and its id goes into both
	 * the list request body and the cache key.
	 */
	private BrandModel brandModel;
	private ListView listView;
	private MyAdaptor myAdaptor;
	/**
	 * Rebuilt on each list callback; it is set to null when parsing fails, so the error background
	 * is shown instead of the list.
	 */
	private BrandModDetail brandModDetail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.open_next, R.anim.close_main);
		setContentView(R.layout.brandmodels);
		PageName = ConstantUtil.SERIES_CONTRAST;
		// initUI must run first: it assigns loadingView, which onAction dereferences, and
		// brandModel and listView, which initData uses.
		initUI();
		onAction();
		initData();
	}

	private void initUI() {
		Bundle bundle = getIntent().getExtras();
		brandModel = (BrandModel) bundle.getSerializable(ConstantUtil.INTENT_INFO1);
		initTitleBarWithImgBtn(brandModel.getName(), null);

		loadingView = (LoadingLayout) findViewById(R.id.loadingview);
		listView = (ListView) findViewById(R.id.listview);
		myAdaptor = new MyAdaptor(mContext);
		listView.setAdapter(myAdaptor);
	}

	/**
	 * Used only as the cache key: it appends the same JSON body that initData posts, so each brand
	 * model id gets its own cache entry.
	 */
	private String getRequestData() {
		return "http://app.carportal.example/v1.1/" + "?info=" + getJsonObject().toString();
	}

	private JSONObject getJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("code", 1313);
			jsonObject.put("id", brandModel.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Posts with requestCode 1, and the reply arrives in networkCallBack; the retry view's click
	 * listener calls this again.
	 */
	private void initData() {
		showNetProgress(listView);

		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("info", getJsonObject().toString());
		requestPostAsyncRequest(1, null, "http://app.carportal.example/v1.1/", hashMap);
	}

	private void onAction() {
		loadingView.findViewById(R.id.click_to_load).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initData();
					}
				});
	}

	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		if (message.requestCode != 2) { // 请求码2的回调不处理
			brandModDetail = new BrandModDetail();
			if (message.what == 0) { // 没有返回数据
				// 首先从缓存中获得数据，如果有缓存加载本地缓存数据
				DataBean dataBean = BrandBeanDao.getInstance().getByUrl(
						getRequestData());
				if (dataBean != null) { // 缓存不为空
					// Substituting the cached JSON and marking it as success sends the cached copy
					// down the same parsing path as a fresh reply.
					message.result = dataBean.getJsonstr();
					message.what = 1;
				}
			}
			if (message.what == 1) { // 返回有效数据
				try {
					JSONObject jsonObject = new JSONObject(message.result);
					JSONArray jsonArray = jsonObject.getJSONArray("carList");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject temJson = jsonArray.getJSONObject(i);
						Car car = new Car();
						car.setId(temJson.getString("id"));
						car.setName(temJson.getString("name"));
						if (temJson.has("phone")) {
							car.setPhone(temJson.getString("phone"));
						}
						if (temJson.has("cover")) {
							car.setCover(temJson.getString("cover"));
						} else {
							// A car with no cover of its own takes the top-level cover of the
							// reply.
							car.setCover(jsonObject.getString("cover"));
						}
						car.setPrice(temJson.getString("price"));
						brandModDetail.addCar(car);
					}
					// 将数据保存到缓存中
					DataBean dataBean = new DataBean();
					dataBean.setUrlPath(getRequestData());
					dataBean.setJsonstr(message.result);
					dataBean.setDatetime(System.currentTimeMillis());
					// Deleting before saving keeps one cache row per key, and a reply read from
					// cache is saved again here with a new timestamp.
					BrandBeanDao.getInstance().delete(getRequestData());
					BrandBeanDao.getInstance().save(dataBean);

				} catch (JSONException e) {
					e.printStackTrace();
					brandModDetail = null;
					ToastUtil.showToastLong(getString(R.string.error_data));
				}
				// An empty carList is handled like a failure, so the error background shows even
				// after a reply that parsed.
				if (brandModDetail != null && brandModDetail.getCarList().size() > 0) {

					myAdaptor.setCars(brandModDetail.getCarList());
					myAdaptor.notifyDataSetChanged();

					hideNetErrorBg(listView);
				} else {
					showNetErrorBg(listView);
				}
			} else { // 所有错误信息处理
				showNetErrorBg(listView);
				ToastUtil.showToastShort(message.error);
			}
		}

	}

	/**
	 * Stores nothing once the saved count reaches ConstantUtil.DUIBICARS_COUNT; if that limit were
	 * 4 and 4 cars were stored, only the toast appears. A user with a token also triggers a
	 * requestCode 2 post, whose reply networkCallBack skips. The local save happens even when
	 * building that body throws.
	 */
	private void addCareCars(Car car) {
		if (CarDao.getInstance().getAll().size() >= ConstantUtil.DUIBICARS_COUNT) {
			ToastUtil.showToastLong(getString(R.string.text_zdjgck));
		} else {
			if (CacheUtil.getUser() != null
					&& CacheUtil.getUser().getToken() != null) {

				JSONObject object = new JSONObject();
				try {
					object.put("code", 2021);
					object.put("id", car.getId());
					object.put("token", CacheUtil.getUser().getToken());

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("info", object.toString());
					requestPostAsyncRequest(2, null, "http://app.carportal.example/v1.1/", map);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				CarDao.getInstance().save(car);
			} else {
				CarDao.getInstance().save(car);
			}
		}

	}

	@SuppressLint("InflateParams")
	public class MyAdaptor extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Car> cars;

		public MyAdaptor(Context context) {
			inflater = LayoutInflater.from(context);
			cars = new ArrayList<Car>();
		}

		/**
		 * Only swaps the list reference; callers must call notifyDataSetChanged afterwards, as
		 * networkCallBack does.
		 */
		public void setCars(List<Car> cars) {
			this.cars = cars;
		}

		@Override
		public int getCount() {
			return cars.size();
		}

		@Override
		public Object getItem(int position) {
			return cars.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Car car = cars.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.brandmodelconstractcar_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.value = (TextView) convertView
						.findViewById(R.id.value);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(car.getName());
			// Storing the car on the title lets the click listener read the row's current car from
			// the recycled view's holder.
			viewHolder.title.setTag(car);

			viewHolder.value.setText(getString(R.string.text_cjzdj)
					+ car.getPrice() + getString(R.string.text_wan));

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewHolder temHolder = (ViewHolder) v.getTag();
					final Car car = (Car) temHolder.title.getTag();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Only cars not already stored are added; the second lookup below
							// shows whether addCareCars saved the car or stopped at the limit.
							Car temCar = CarDao.getInstance().getByCarId(
									car.getId());
							if (temCar == null) {
								addCareCars(car);

								temCar = CarDao.getInstance().getByCarId(
										car.getId());
								// The success toast, the contrast screen and the result are
								// reached only when the car is now stored.
								if (temCar != null) {
									ToastUtil
											.showToastLong(getString(R.string.text_tjcg));
									startActivity(new Intent(mContext,
											BrandContrastActivity.class));
									finishActivity(1);
									setResult(1);
								}
							} else {
								ToastUtil
										.showToastLong(getString(R.string.text_ytj));
							}
						}
					});

				}
			});

			return convertView;
		}

		private class ViewHolder {
			TextView title;
			TextView value;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse of the transition set in onCreate.
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}
}
