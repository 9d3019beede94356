/*
 * Lists the car series of one brand. The brand arrives as a Serializable extra, its id is posted
 * with code 1312, and the returned array becomes BrandModel rows in a BrandModelAdaptor.
 * Successful responses are cached under a GET-style URL key, and a failed request falls back to
 * that cached text; an optional INTENT_FROM extra is passed on to the adapter.
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.BrandBeanDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.Brand;
import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.domain.DataBean;
import com.cylatra.autonews.ui.adapter.BrandModelAdaptor;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandModelsActivity extends BaseNetWorkActivity {

	private BrandModelAdaptor modelAdaptor;
	private Brand brand;
	private ListView listView;
	private List<BrandModel> brandModels;
	private String from;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.open_next, R.anim.close_main);
		setContentView(R.layout.brandmodels);
		PageName = ConstantUtil.SERIES;
		initUI();
		onAction();
		initData();
	}

	private void initUI() {
		// The launching intent must carry the Brand under INTENT_INFO1; its name becomes the
		// title.
		brand = (Brand) getIntent().getExtras().getSerializable(ConstantUtil.INTENT_INFO1);
		initTitleBarWithImgBtn(brand.getName(), null);

		loadingView = (LoadingLayout) findViewById(R.id.loadingview);
		listView = (ListView) findViewById(R.id.listview);

		// When INTENT_FROM is present, the adapter receives that tag; otherwise the one-argument
		// constructor is used.
		if (getIntent().getExtras().getString(ConstantUtil.INTENT_FROM) != null) {
			from = getIntent().getExtras().getString(ConstantUtil.INTENT_FROM);
			modelAdaptor = new BrandModelAdaptor(this, from);
		} else {
			modelAdaptor = new BrandModelAdaptor(this);
		}
		listView.setAdapter(modelAdaptor);

	}

	/**
	 * Used only as the BrandBeanDao key; the request itself is posted in initData with the same
	 * JSON.
	 */
	private String getRequestData() {
		return "http://api.carportal.example/v1.1/?info=" + getJsonObject().toString();
	}

	private JSONObject getJsonObject() {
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
	 * Shows the progress view, then posts; onAction reuses this as the retry behind click_to_load.
	 */
	private void initData() {
		showNetProgress(listView);
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("info", getJsonObject().toString());
		requestPostAsyncRequest(1, null, "http://api.carportal.example/v1.1/", params);
	}

	private void onAction() {
		loadingView.findViewById(R.id.click_to_load).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				initData();
			}

		});
	}

	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		brandModels = new ArrayList<BrandModel>();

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
				// The response is a bare JSON array, and "count" must be an integer. Only "score"
				// is optional, so any other missing field throws, keeps the rows parsed so far and
				// skips the cache write.
				JSONArray jsonArray = new JSONArray(message.result);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					BrandModel brandModel = new BrandModel();
					brandModel.setCount(jsonObject.getInt("count"));
					brandModel.setCover(jsonObject.getString("cover"));
					brandModel.setId(jsonObject.getString("id"));
					brandModel.setMaxPrice(jsonObject.getString("maxPrice"));
					brandModel.setMinPrice(jsonObject.getString("minPrice"));
					brandModel.setName(jsonObject.getString("name"));
					if (jsonObject.has("score")) {
						brandModel.setScore(jsonObject.getString("score"));
					}
					brandModels.add(brandModel);
				}

				// Replaces this brand's cache entry with the text and the current time, even when
				// the text came from the cache.
				DataBean bean = new DataBean();
				bean.setUrlPath(getRequestData());
				bean.setJsonstr(message.result);
				bean.setDatetime(System.currentTimeMillis());
				BrandBeanDao.getInstance().delete(getRequestData());
				BrandBeanDao.getInstance().save(bean);
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToastLong(getString(R.string.error_data));
			}

			modelAdaptor.setModels(brandModels);
			modelAdaptor.notifyDataSetChanged();
			if (modelAdaptor.getCount() > 0) {
				hideNetErrorBg(listView);
			} else {
				showNetErrorBg(listView);
			}
		} else {
			showNetErrorBg();
			ToastUtil.showToastShort(message.error);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On any result, closes any activity this one started with request code 1.
		finishActivity(1);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super so the leaving animation reverses the one set in onCreate.
		overridePendingTransition(R.anim.open_main, R.anim.close_next);

	}

}
