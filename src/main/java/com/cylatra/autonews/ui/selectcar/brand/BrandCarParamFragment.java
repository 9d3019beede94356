/*
 * Loads the parameter groups of one car model (request code 1331 with the id from the arguments)
 * and shows them in an expandable sticky-header list. On success each group is parsed into a
 * ParamListBean, its entries are flattened into params for the adapter, and the group's JSON
 * replaces the earlier ParamDao rows stored under the request string. On failure the cached groups
 * for that string are rebuilt and shown; if none are cached, the error background and the error
 * message appear.
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.ParamDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.DataBean;
import com.cylatra.autonews.domain.Param;
import com.cylatra.autonews.domain.ParamListBean;
import com.cylatra.autonews.ui.Animation.AnimationExecutor;
import com.cylatra.autonews.ui.adapter.ParamBaseAdapter;
import com.cylatra.autonews.ui.base.BaseNetWorkFragment;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.cylatra.autonews.view.stickylistheaders.ExpandableStickyListHeadersListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车系详情-车型参数
 * 
 */
@Deprecated
public class BrandCarParamFragment extends BaseNetWorkFragment {
	private ParamBaseAdapter paramBaseAdapter;
	private View view;
	private ExpandableStickyListHeadersListView listView;
	/**
	 * The grouped result, rebuilt on every callback; only the flat params list reaches the
	 * adapter.
	 */
	private List<ParamListBean> paramListBeans;
	/**
	 * Flat list of every entry; each Param keeps its group's name in paramName.
	 */
	private List<Param> params;
	private String carid;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.brandcarparameters, container, false);
		PageName = ConstantUtil.MODELS_CONFIG;
		initUI();
		onAction();
		initData();
		return view;
	}

	private void initUI() {
		carid = getArguments().getString(ConstantUtil.INTENT_INFO1);
		loadingView = (LoadingLayout) view.findViewById(R.id.loadingview);
		listView = (ExpandableStickyListHeadersListView) view
				.findViewById(R.id.listview);
		paramBaseAdapter = new ParamBaseAdapter(getActivity());
		listView.setAdapter(paramBaseAdapter);
	}
	
	/**
	 * The string is both the request body and the ParamDao cache key, so one carid always maps to
	 * one key.
	 */
	private String getRequestData(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", 1331);
			obj.put("id", carid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	private void initData() {
		showNetProgress(listView);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("info", getRequestData());
		requestPostAsyncRequest(1, "http://api.carsite.example/v1.1/", params);
	}

	private void setData() {
		paramBaseAdapter.setParams(params);
		paramBaseAdapter.notifyDataSetChanged();
	}

	private void onAction() {
		listView.setAnimExecutor(new AnimationExecutor());
		loadingView.findViewById(R.id.click_to_load)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initData();
					}
				});
	}

	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		// Both lists start fresh on each callback, so a retry never adds to an earlier result.
		paramListBeans = new ArrayList<ParamListBean>();
		params = new ArrayList<Param>();
		if(message.what == 1){
			try {
				JSONObject jsonObject = new JSONObject(message.result);
				JSONArray jsonArray = jsonObject.getJSONArray("params");
				// Old rows are deleted only once the response has parsed and contains "params", so
				// a malformed reply leaves the existing cache in place.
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
					// One cache row per group, holding that group's JSON.
					ParamDao.getInstance().save(bean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToastLong(getActivity().getString(R.string.error_data));
			}
			// Zero groups, including a parse failure before the first group, shows the error
			// background instead of an empty list.
			if(paramListBeans.size() > 0){
				setData();
				hideNetErrorBg(listView);
			} else {
				showNetErrorBg(listView);
			}
		} else {
			List<DataBean> beanList = ParamDao.getInstance().getListByUrl(getRequestData());
			if(beanList.size() > 0){
				for(DataBean dataBean : beanList){
					ParamListBean listBean = new ParamListBean();
					// Rebuilds the group from its stored JSON; its entries are then added to the
					// flat list in cache order.
					listBean.setParamFromjson(dataBean.getJsonstr());
					params.addAll(listBean.getList());
					paramListBeans.add(listBean);
				}
				setData();
				hideNetErrorBg(listView);
			} else {
				showNetErrorBg(listView);
				ToastUtil.showToastShort(message.error);
			}
		}
	}

	@Override
	protected void onPreExecute(int requestCode) {

	}
}
