/*
 * Shows replies as a paged list of 20 per request, built like the comments screen: a POST whose
 * "info" field holds JSON with the cached token and an offset. Request code 1 loads the first page
 * or a retry, code 3 loads the next page, and networkCallBack handles both. Tapping a row opens a
 * popup whose button starts NewCommentActivity, prefilled to answer that item. No broadcast
 * receiver is registered, so the list changes only through network responses.
 */
package com.cylatra.autonews.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.MyCommentData;
import com.cylatra.autonews.ui.adapter.MyReplyAdapter;
import com.cylatra.autonews.ui.base.BaseNetWorkFragment;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.DeviceUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.cylatra.autonews.view.PopupWindowMyComment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的回复界面
 */
public class MyReplyFragment extends BaseNetWorkFragment {
	
	public static final int NUMBER_LOAD = 20;
	public static final int LOAD_DATA = 1;
	
	private MyReplyAdapter adapter = null;

	private PopupWindowMyComment popWindow = null;

	protected ListView listView = null;

	private RelativeLayout shafaView = null;
	
	/**
	 * Set in onScroll and checked when scrolling stops, to decide whether to fetch the next page.
	 */
	private boolean mLastItemVisible = false;
	
	private RelativeLayout tailView = null;
	
	/**
	 * Once set, bottom scrolls only toast, because the footer has been removed and no more pages
	 * are requested.
	 */
	private boolean allLoad = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.inflater = inflater;
		view = inflater.inflate(R.layout.mycomment_list_layout, container,
				false);

		PageName = ConstantUtil.Reply;

		initUI();
		onAction();
		// Runs after initUI and onAction, so the adapter and the error-view retry listener exist
		// before the first response can arrive.
		initData();

		return view;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		requestData(LOAD_DATA,getActivity().getString(R.string.progress_loading),0);
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		loadingView = (LoadingLayout) view.findViewById(R.id.loadingview);
		shafaView = (RelativeLayout) view.findViewById(R.id.shafa);
		popWindow = new PopupWindowMyComment(getActivity(),
				new PopupWindowMyComment.OnItemClickListener() {
					
					
					@Override
					public void onMesClick(final int index) {
						popWindow.dismiss();
						
						Intent intent = new Intent(getActivity(), NewCommentActivity.class);
						// The new comment is prefilled as "@nickname:". The item's id goes as
						// parentId, along with its docId and original text.
						intent.putExtra("comment", "@"+ adapter.getItem(index).nickname +":");
						intent.putExtra("docId", adapter.getItem(index).docId);
						intent.putExtra("parentId", adapter.getItem(index).id);
						intent.putExtra("original", adapter.getItem(index).original);
						startActivity(intent);
					}
				}, R.drawable.btn_popup_reply);

		listView = (ListView) view.findViewById(R.id.listview);

		tailView = (RelativeLayout) View
				.inflate(getActivity(), R.layout.pull_down_foot, null);
		listView.addFooterView(tailView);
		hideListFooter();

		adapter = new MyReplyAdapter(mContext);

		listView.setAdapter(adapter);

	}
	
	private void onAction(){
		//加载错误受访，点击重新加载
		loadingView.findViewById(R.id.click_to_load).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestData(LOAD_DATA,getActivity().getString(R.string.progress_loading),0);
			}
		});
		
		// 设置popupwindow位置
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				// The position comes back to onMesClick as the index used with adapter.getItem.
				popWindow.setCommentBean(position);
				// The popup is placed at the row's x, and at its top minus the popup height plus
				// DeviceUtil.dip2px(165.0F).
				popWindow.showAtLocation(view, Gravity.NO_GRAVITY,
						location[0],
						location[1] - popWindow.getHeight()
								+ DeviceUtil.dip2px(165.0F));
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {


			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {// 判断是否滚动到底部
					if(!allLoad){
						setListFooterLoading();
						showListFooter();
						// Uses the current adapter count as the offset, so 40 loaded rows ask for
						// rows from 40 onward.
						requestData(3, "", adapter.getCount());
					}else{
						ToastUtil.showToastShort(getActivity().getString(R.string.last_item_show));
					}
				}
			}

			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 判断是否滚动到底部
				mLastItemVisible = totalItemCount > 0
						&& ((firstVisibleItem + visibleItemCount) >= totalItemCount-1)?true:false;
			}
		});
		
		tailView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setListFooterLoading();
				showListFooter();
				requestData(3, "", adapter.getCount());
			}
		});
	}
	
	/**
	 * 加载数据
	 * 
	 * @param requestCode
	 * @param loadingMes
	 */
	private void requestData(int requestCode, String loadingMes, int offset) {
		// 同一请求尚未返回时不再重复请求
		if (isRunning(requestCode)) {
			return;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject obj = new JSONObject();
		
		try {
			// Same request shape as the comment list; only the code value differs.
			obj.put("code",2025);
			obj.put("len",NUMBER_LOAD);
			obj.put("offset", offset);
			obj.put("token",CacheUtil.getUser().getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		params.put("info",obj.toString());
		requestPostAsyncRequest(requestCode,"https://api.carnews.example/v1.1/",params);
	}
	
	private void hideListFooter() {
		tailView.setVisibility(View.GONE);
		resetListFooter();
	}
	
	private void showListFooter() {
		tailView.setVisibility(View.VISIBLE);
	}

	/**
	 * 列表底部显示加载中
	 */
	private void setListFooterLoading() {
		tailView.findViewById(R.id.loding).setVisibility(View.VISIBLE);
		tailView.findViewById(R.id.clicktoload).setVisibility(View.GONE);
	}

	/**
	 * 重置列表底部
	 */
	private void resetListFooter() {
		tailView.findViewById(R.id.loding).setVisibility(View.GONE);
		tailView.findViewById(R.id.clicktoload).setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		// Dismisses the popup before the base class runs its teardown, so no popup stays showing
		// once the fragment is destroyed.
		if (popWindow != null) {
			popWindow.dismiss();
		}
		super.onDestroy();
		
	}

	@Override
	protected void networkCallBack(AsyncTaskMessage message) {

		MyCommentData bean = null;

		// Parse errors break out early, leaving the list as it was.
		switch (message.requestCode) {
		case LOAD_DATA:
			if (message.what == 1) {
				try {
					JSONObject json = new JSONObject(message.result);
					bean = new MyCommentData(json);
				} catch (JSONException e) {
					e.printStackTrace();
					showNetErrorBg();
					break;
				}
				
				adapter.setList(bean.list);
				
				if(bean.list == null || bean.list.size() == 0){
					shafaView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}else{
					shafaView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				
				// A first page whose numFound is under 20 ends paging, and the footer is removed
				// so it cannot trigger more loads.
				if (bean.numFound < NUMBER_LOAD) {
					allLoad= true;
					listView.removeFooterView(tailView);
				}

				//隐藏加载失败
				hideNetErrorBg(listView);
				
			} else {
				// Unlike the comments screen, a failed first load shows the error background
				// without a toast.
				showNetErrorBg();
			}
			break;

		case 2:
			
			if (message.what != 1) {
				ToastUtil.showToastLong(message.error);
			}

			break;
		case 3:
			if (message.what == 1) {
				
				try {
					JSONObject json = new JSONObject(message.result);
					bean = new MyCommentData(json);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToastLong(R.string.error_data);
					break;
				}
				
				// Appends rows without toggling shafaView, since appending can only add rows to
				// the list.
				adapter.list.addAll(bean.list);
				
				adapter.notifyDataSetChanged();
				
				// A page shorter than 20 rows, such as 12, sets allLoad and drops the footer.
				if (bean.list.size() < NUMBER_LOAD) {
					allLoad= true;
					listView.removeFooterView(tailView);
				}
			} else {
				ToastUtil.showToastLong(message.error);
			}
			break;

		}
	}

	@Override
	protected void onPreExecute(int requestCode) {
		
		switch (requestCode) {
		case LOAD_DATA:
			showNetProgress();
			break;
		}
		
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

}
