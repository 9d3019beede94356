/*
 * Shows the comments of one news item, whose id arrives as the docId intent extra, and lets the
 * user post, reply to and like comments. Every server call goes through requestPostAsyncRequest
 * with a JSON object under the "info" parameter. Its request code (1 first page, 3 next page, 2
 * like, 4 post) picks the branch in networkCallBack that handles the answer. The first page builds
 * the adapter that later pages and likes work on, so paging relies on it existing. Tapping a row
 * sets parentId and name, which the send button and the post callback both read back against the
 * input text.
 */
package com.cylatra.autonews.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.NewsLookedDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.CommentBean;
import com.cylatra.autonews.domain.CommentData;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.account.AccountLoginActivity;
import com.cylatra.autonews.ui.adapter.CommentAdapter;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseNetWorkActivity {
	private CommentAdapter adapter = null;
	/**评论输入框*/
	private EditText comment = null;
	protected ListView listView = null;
	private RelativeLayout shafaView = null;

	/**新闻ID*/
	private int docId = 0;
	/**评论ID*/
	private int parentId = 0;

	public static final String COMMENT_SU_BROADCASR = "comment_su";

	public static final int LOAD_DATA = 1;
	/**
	 * Page size: each list request asks for this many comments, and a shorter answer marks the
	 * list as fully loaded.
	 */
	public static final int NUMBER_LOAD = 20;
	/**
	 * Result code handed to setResult by resultAction whenever the user leaves with back.
	 */
	public static final int COMMENT_SUCCESS = 1;
	/** 赞*/
	private View mFloatView;
	/**
	 * Reused by commentZan to receive the tapped view's on-screen x and y.
	 */
	int[] locationZan = new int[2];

	/** 是否已经到最后一项 */
	private boolean mLastItemVisible = false;
	/** 加载更多 */
	private RelativeLayout tailView = null;
	/** 是否已经全部加载 */
	private boolean allLoad = false;
	/** 发送按钮*/
	private Button mBtnSend;
	/** 收件人*/
	private String name;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		overridePendingTransition(R.anim.open_next, R.anim.close_main);
		PageName = ConstantUtil.COMMENT;
		setContentView(R.layout.comment_list_layout);
		// Falls back to 0 when the extra is absent, and that value is then sent as docId in every
		// request.
		docId = getIntent().getIntExtra("docId", 0);
		initUI();
	}

	private void initUI() {
		mFloatView = findViewById(R.id.image_float);
		shafaView = (RelativeLayout) findViewById(R.id.shafa);
		comment = (EditText) findViewById(R.id.comment);
		comment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send button shows pin_28 while there is text and pin_26 when the box is
				// empty.
				if (s != null && s.length() > 0) {
					mBtnSend.setBackgroundResource(R.drawable.pin_28);
				}else{
					mBtnSend.setBackgroundResource(R.drawable.pin_26);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Send is enabled only while text is present; this watcher is added before
				// mBtnSend is assigned, but it only fires on later edits, by which time the button
				// is set.
				if (s.length()>0) {
					mBtnSend.setEnabled(true);
				}else{
					mBtnSend.setEnabled(false);
				}
			}
		});
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setBackgroundResource(R.drawable.pin_26);
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a logged-in user the reply target is cleared and login opens instead of
				// posting; the typed text stays in the box.
				if (CacheUtil.getUser() == null) {
					parentId = 0;
					name = null;
					Intent intent = new Intent(CommentActivity.this,AccountLoginActivity.class);
					startActivityForResult(intent, 0);
				}else{
					try {
						String content = comment.getText().toString();
						if(TextUtils.isEmpty(content) || content.trim().length() == 0){
							ToastUtil.showToastShort(R.string.msg_null);
							return;
						}
						
						// Reply prefix check: for name "Li" the prefix is "@Li:", so "@Li:nice"
						// posts "nice" under parentId, while text that no longer starts with the
						// prefix posts as a top-level comment with parentId 0.
						String at = "@" + name + ":";
						
						if(!content.startsWith(at)){
							parentId = 0;
						}else{
							content = content.substring(at.length());
						}
						HashMap<String, String> params = new HashMap<String, String>();
						JSONObject obj = new JSONObject();
						obj.put("code", 1211);
						obj.put("parentId", parentId);
						obj.put("docId", docId);
						obj.put("content", content);
						obj.put("token", CacheUtil.getUser().getToken());																				
						params.put("info", obj.toString());
						// Request code 4 routes the answer to the post branch of networkCallBack.
						requestPostAsyncRequest(4, getString(R.string.progress_upload), "http://app.news.example/v1.1/", params);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		initTitleBarWithImgBtn(getString(R.string.comment), null);

		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CommentBean bean = adapter.getItem(position);
				// Remembers the tapped comment as the reply target and prefills the input with its
				// prefix, with the cursor placed at the end.
				parentId = bean.id;
				name = bean.nickname;
				String at = "@" + name + ":";
				comment.setText(at);
				comment.setSelection(at.length());
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView listview, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (mLastItemVisible) {
						if (allLoad == false) {
							setListFooterLoading();
							showListFooter();
							// An idle scroll near the end fetches the next page, using the number
							// of comments already held as the offset; once everything is loaded
							// only a toast appears.
							requestData(3, "", adapter.getCount());
						} else {
							ToastUtil.showToastShort(getResources().getString(R.string.last_item_show));
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last or second-to-last row is on screen: with 21 rows (20 comments
				// plus the footer), first row 15 and 5 visible gives 20 >= 20.
				mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
			}
		});

		// 有footer就要在setAdapter之前添加
		tailView = (RelativeLayout) View.inflate(this, R.layout.pull_down_foot, null);
		listView.addFooterView(tailView);
		// The footer starts hidden and in its tap-to-load state; it is shown only when a next page
		// is requested.
		hideListFooter();
		tailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 始终允许用户点击
				setListFooterLoading();
				showListFooter();
				// Unlike the scroll path, this does not check allLoad.
				requestData(3, "", adapter.getCount());
			}
		});
		// First page: offset 0 with a progress message, answered in the LOAD_DATA branch.
		requestData(LOAD_DATA, getString(R.string.progress_loading), 0);
	}

	/**
	 * 获取评论的列表
	 * 
	 * @param code 1 首次加载 3 获取更多数据
	 * @param msg 加载提示
	 * @param offset 偏移量
	 */
	private void requestData(int code, String msg,int offset) {
		// A page still on its way is not asked for again.
		if (isRunning(code)) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject obj = new JSONObject();
		try {
			// List request: len is the page size and offset the count already shown; ltime is
			// always 0 here.
			obj.put("code", 1212);
			obj.put("docId", docId);
			obj.put("len", NUMBER_LOAD);
			obj.put("ltime", 0);
			obj.put("offset", offset);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("info", obj.toString());
		requestPostAsyncRequest(code, msg, "http://app.news.example/v1.1/", params);
	}
	private void hideListFooter() {
		tailView.setVisibility(View.GONE);
		resetListFooter();
	}

	private void showListFooter() {
		tailView.setVisibility(View.VISIBLE);
	}

	private void setListFooterLoading() {
		tailView.findViewById(R.id.loding).setVisibility(View.VISIBLE);
		tailView.findViewById(R.id.clicktoload).setVisibility(View.GONE);
	}

	private void resetListFooter() {
		tailView.findViewById(R.id.loding).setVisibility(View.GONE);
		tailView.findViewById(R.id.clicktoload).setVisibility(View.VISIBLE);
	}

	@Override
	protected void networkCallBack(AsyncTaskMessage msg) {
		switch (msg.requestCode) {
		case LOAD_DATA:
			if (msg.what == 1) {
				CommentData bean = null;
				try {
					JSONObject json = new JSONObject(msg.result);
					bean = new CommentData(json);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToastLong(getString(R.string.error_data));
					break;
				}
				// The first page creates the adapter and hooks likes to commentZan; later pages
				// append to this same adapter.
				adapter = new CommentAdapter(this,bean.list);
				adapter.setOnZanClickListener(new CommentAdapter.OnZanClickListener() {
					@Override
					public void onClick(int position, View v) {
						commentZan(position,v);
					}
				});
				listView.setAdapter(adapter);

				// An empty first page swaps the list for the empty-state view.
				if (bean.list == null || bean.list.size() == 0) {
					shafaView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}else{
					shafaView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				// Paging ends when the server's numFound is under the page size; for example, 12
				// found stops at once and removes the footer.
				if (bean.numFound < NUMBER_LOAD) {
					allLoad = true;
					listView.removeFooterView(tailView);
				}
			} else {
				ToastUtil.showToastLong(msg.error);
			}
			break;
		case 2:
			// Like request: the count was already raised locally, so only a failure is reported.
			if (msg.what != 1) {
				ToastUtil.showToastLong(msg.error);
			}
			break;
		case 3:
			if (msg.what == 1) {
				CommentData bean = null;
				try {
					JSONObject json = new JSONObject(msg.result);
					bean = new CommentData(json);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToastLong(getString(R.string.error_data));
					break;
				}

				// Relies on the adapter set by the first page; a next-page answer with fewer than
				// 20 comments ends paging.
				adapter.list.addAll(bean.list);
				adapter.notifyDataSetChanged();
				if (bean.list.size() < NUMBER_LOAD) {
					allLoad = true;
					listView.removeFooterView(tailView);
				}
			} else {
				ToastUtil.showToastLong(msg.error);
			}
			break;
		case 4:
			if (msg.what == 1) {
				ToastUtil.showToastShort(R.string.comment_su);
				CommentBean bean = null;
				try {
					JSONObject json = new JSONObject(msg.result);
					// The input is read again when the answer arrives, so the reply name comes
					// from the text now in the box: "@Li:nice" yields replyName "Li" and content
					// "nice".
					String content = comment.getText().toString();
					String at = "@" + name + ":";
					String replyName = null;
					if(content.startsWith(at)){
						replyName = content.substring(1, at.length() - 1);
						content = content.substring(at.length());
					}
					// Builds the new comment locally from the server's id and time plus the cached
					// user, with zero likes, instead of reloading the list.
					bean = new CommentBean(json.getInt("id"),docId,CacheUtil.getUser().getNickname(),CacheUtil.getUser().getFace(),content,0,json.getInt("time"),replyName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(bean != null){
					// Without a first page the list starts with this comment.
					if (adapter == null) {
						adapter = new CommentAdapter(this, new ArrayList<CommentBean>());
						adapter.setOnZanClickListener(new CommentAdapter.OnZanClickListener() {
							@Override
							public void onClick(int position, View v) {
								commentZan(position,v);
							}
						});
						listView.setAdapter(adapter);
					}
					// New comments go to the top of the list and replace the empty-state view.
					adapter.list.add(0,bean);
					adapter.notifyDataSetChanged();
					shafaView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				// Clearing the input also disables send through the text watcher.
				comment.setText(null);
			} else {
				ToastUtil.showToastLong(msg.error);
			}
			break;
		}
	}

	/**
	 * 赞回调
	 * @param position
	 * @param v
	 */
	public void commentZan(int position,View v) {
		int comID = adapter.getItem(position).id;

		// Each comment id can be liked once per GlobalApplication list; repeat taps on the same
		// comment do nothing.
		if(!GlobalApplication.getyZanList().contains(comID)){
			// 新闻cache
			NewsLookedDao.getInstance().save(comID, 2);
			// 当前列表cache
			GlobalApplication.getyZanList().add(comID);
			// The local count and flag change before the server answers, and handler message 1
			// redraws the row.
			new CloseTime().start();
			adapter.getItem(position).zan++;
			adapter.getItem(position).isZan = true;
			handler.sendEmptyMessage(1);
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject obj = new JSONObject();
			try {
				obj.put("code", 1213);
				obj.put("id", adapter.getItem(position).id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("info", obj.toString());
			// Request code 2 sends the like; its branch in networkCallBack only reports errors.
			requestPostAsyncRequest(2, "", "http://app.news.example/v1.1/", params);

			v.getLocationOnScreen(locationZan);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFloatView.getLayoutParams();
			lp.leftMargin = locationZan[0];
			// Places the floating like marker at the tapped view's position, 97 pixels higher,
			// through the margins of its RelativeLayout parameters.
			lp.topMargin = locationZan[1] - 97;
			mFloatView.setLayoutParams(lp);

			Animation ani = AnimationUtils.loadAnimation(GlobalApplication.mContext, R.anim.floating_enter);
			ani.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Hides the marker once the animation ends, so it does not stay on screen.
					mFloatView.setVisibility(View.GONE);
				}
			});
			mFloatView.setVisibility(View.VISIBLE);
			mFloatView.startAnimation(ani);
		}
	}

	/**
	 * Sleeps one second and then posts message 0 to the handler from this background thread.
	 */
	private class CloseTime extends Thread {
		@Override
		public void run() {
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The result intent carries the adapter's comment count under "count"; the extra is left out
	 * when no page or post ever created the adapter.
	 */
	private void resultAction() {
		Intent intent = new Intent(COMMENT_SU_BROADCASR);
		if (adapter != null) {
			intent.putExtra("count", adapter.getCount());
		}
		setResult(COMMENT_SUCCESS, intent);
	}

	@Override
	public void onBackPressed() {
		// Must run before super.onBackPressed finishes the activity, or the caller would not
		// receive this result.
		resultAction();
		super.onBackPressed();
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}

}
