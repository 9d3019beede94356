/*
 * Base activity that runs GET, POST and file-upload requests on AsyncTasks and hands each result
 * to the subclass through networkCallBack. Each request method builds a MyAsyncTask, starts it and
 * records it in taskMap under its request code; isRunning, cancelSingle and cancelAll read that
 * map. The task shows a shared progress dialog when it has a description and fetches and parses
 * the JSON reply off the UI thread. It also caches the template, CSS and JS files named in a
 * successful reply, and closes the dialog before the callback. Back navigation and destroy cancel
 * outstanding tasks.
 */
package com.cylatra.autonews.ui.base;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.MD5;
import com.cylatra.autonews.utils.MyLogUtil;
import com.cylatra.autonews.utils.NetUtil;
import com.cylatra.autonews.utils.UIUtil;
import com.cylatra.autonews.view.dialog.MaterialProgressDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseNetWorkActivity extends BaseActivity {

	protected static final int REQUEST_CODE_1 = 1;
	protected static final int REQUEST_CODE_2 = 2;
	protected static final int REQUEST_CODE_3 = 3;
	protected static final int REQUEST_CODE_4 = 4;
	protected static final int REQUEST_CODE_5 = 5;
	protected static final int REQUEST_CODE_6 = 6;

	private static final Integer REQUEST_TYPE_POST = 1;
	private static final Integer REQUEST_TYPE_GET = 2;

	/**
	 * Keyed by request code, so a second request with the same code replaces the entry. The
	 * earlier task keeps running but is no longer seen by isRunning or cancelSingle.
	 */
	protected HashMap<Integer, MyAsyncTask> taskMap = new HashMap<Integer, MyAsyncTask>();
	/**
	 * One dialog shared by all tasks; it is created on first use and shown again by later tasks.
	 */
	protected MaterialProgressDialog mProgressDialog;

	/**
	 * 发送get请求
	 * 
	 * @param requestCode
	 *            请求标识
	 * @param progressDesc
	 *            进度条描述文字
	 * @param url
	 *            请求URL路径
	 */
	protected void requestGetAsyncRequest(int requestCode, String progressDesc,
			String url) {
		MyAsyncTask mAsyncTask = new MyAsyncTask(requestCode, progressDesc,
				REQUEST_TYPE_GET, url);
		mAsyncTask.execute();
		taskMap.put(requestCode, mAsyncTask);
	}

	/**
	 * 发送post请求
	 * 
	 * @param requestCode
	 *            请求标识
	 * @param progressDesc
	 *            进度条描述文字
	 * @param url
	 *            请求URL路径
	 * @param params
	 *            post请求参数
	 */
	protected void requestPostAsyncRequest(int requestCode,
			String progressDesc, String url, HashMap<String, String> params) {
		MyAsyncTask mAsyncTask = new MyAsyncTask(requestCode, progressDesc,
				REQUEST_TYPE_POST, url, params);
		mAsyncTask.execute();
		taskMap.put(requestCode, mAsyncTask);
	}

	/**
	 * 发送带文件的post请求
	 * 
	 * @param requestCode
	 *            请求标识
	 * @param progressDesc
	 *            进度条描述文字
	 * @param url
	 *            请求URL路径
	 * @param params
	 *            post请求参数
	 * @param file
	 *            待上传文件
	 */
	protected void requestPostAsyncRequestWithFile(int requestCode,
			String progressDesc, String url, HashMap<String, String> params,
			File file) {
		MyAsyncTask mAsyncTask = new MyAsyncTask(requestCode, progressDesc,
				REQUEST_TYPE_POST, url, params, file);
		mAsyncTask.execute();
		taskMap.put(requestCode, mAsyncTask);
	}

	/**
	 * 请求是否仍在进行（已发出、尚未返回）
	 * 
	 * @param requestCode
	 */
	protected boolean isRunning(int requestCode) {
		MyAsyncTask mAsyncTask = taskMap.get(requestCode);
		// An unknown code, or a task that has already delivered its result, gives false.
		return mAsyncTask != null && mAsyncTask.getStatus() != AsyncTask.Status.FINISHED;
	}

	/**
	 * 取消进度框和任务
	 * 
	 * @param requestCode
	 */
	protected void cancelSingle(int requestCode) {
		// Closes the dialog even if a different request opened it.
		dismissLoading();
		MyAsyncTask mAsyncTask = taskMap.get(requestCode);
		if (mAsyncTask != null
				&& mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			mAsyncTask.cancel(true);
		}
		taskMap.remove(requestCode);
	}

	/**
	 * 取消进度框和所有任务
	 */
	protected void cancelAll() {
		// Unlike cancelSingle, this leaves the entries in taskMap.
		dismissLoading();
		Set<Integer> keys = taskMap.keySet();
		for (Integer key : keys) {
			MyAsyncTask mAsyncTask = taskMap.get(key);
			if (mAsyncTask != null
					&& mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
				mAsyncTask.cancel(true);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Tasks are cancelled before super so no callback runs against a finishing activity.
		cancelAll();
		dismissLoading();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		cancelAll();
		dismissLoading();
		super.onDestroy();
	}

	private boolean dismissLoading() {
		boolean flag = false;
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			flag = true;
			mProgressDialog.dismiss();
		}
		return flag;
	}

	/**
	 * 请求完成后的回调
	 * 
	 * @param message
	 *            异步请求的结果消息对象
	 */
	protected abstract void networkCallBack(AsyncTaskMessage message);

	/**
	 * 异步任务
	 */
	protected class MyAsyncTask extends
			AsyncTask<Void, Void, AsyncTaskMessage> {
		private String progressDesc;

		private int requestCode;
		private int requestType;
		private String url;

		private HashMap<String, String> params;
		private File file;


		public MyAsyncTask(int requestCode, String progressDesc,
				int requestType, String url) {
			this.requestCode = requestCode;
			this.progressDesc = progressDesc;
			this.requestType = requestType;
			this.url = url;
		}

		public MyAsyncTask(int requestCode, String progressDesc,
				int requestType, String url, HashMap<String, String> params) {
			this.requestCode = requestCode;
			this.progressDesc = progressDesc;
			this.requestType = requestType;
			this.url = url;
			this.params = params;
		}

		public MyAsyncTask(int requestCode, String progressDesc,
				int requestType, String url, HashMap<String, String> params,
				File file) {
			this.requestCode = requestCode;
			this.progressDesc = progressDesc;
			this.requestType = requestType;
			this.url = url;
			this.params = params;
			this.file = file;
		}

		@Override
		protected void onPreExecute() {
			// A null or empty description runs the request without any dialog.
			if (progressDesc != null && !"".equals(progressDesc)) {
				if (mProgressDialog == null) {
					mProgressDialog = UIUtil.showProgressDialog(mContext,
							mProgressDialog, progressDesc);
				} else {
					mProgressDialog.show();
				}
			}
		}

		@Override
		protected AsyncTaskMessage doInBackground(Void... params) {
			AsyncTaskMessage message = new AsyncTaskMessage();
			message.requestCode = requestCode;

			byte[] resultByte = null;
			try {
				// With no connection, resultByte stays null and the reply is reported as error_net
				// below.
				if (NetUtil.netIsConnect()) {
					if (requestType == REQUEST_TYPE_POST) {
						if (file == null) {
							resultByte = NetUtil.post(url, this.params);
						} else {
							resultByte = NetUtil.postWithFile(url, this.params,
									file);
						}
					} else if (requestType == REQUEST_TYPE_GET) {
						resultByte = NetUtil.get(url);
					}
				}
				// Stops before parsing if the task was cancelled while the request was in flight.
				if (isCancelled()) {
					return null;
				}
				MyLogUtil.i("resultByte " + resultByte);
				if (resultByte != null) {
					String temp = new String(resultByte);
					MyLogUtil.i("temp " + temp);
					JSONObject resultObj = new JSONObject(new String(resultByte));
					// Only code 200 counts as success: what becomes 1 and result holds the data
					// field as a string. Any other code puts the data field into error.
					if (resultObj.getInt("code") == 200) {
						message.what = 1;
						message.result = resultObj.getString("data");
						// 下载新闻模板及其css、js文件到本地
						JSONObject result = resultObj.getJSONObject("data");
						if(result.has("template")){
							String temUrl = result.getString("template");
							if(!TextUtils.isEmpty(temUrl)){
								// The file is stored in DIR_OTHER on external storage, named as a
								// dot followed by the MD5 of the URL, so the same URL always maps
								// to the same file.
								String localName = "."+MD5.MD5Encode(temUrl);
								String path = Environment.getExternalStorageDirectory()+ConstantUtil.DIR_OTHER+localName;
								NetUtil.download(temUrl, path,localName);
							}
						}
						if(result.has("head")){
							JSONObject head = result.getJSONObject("head");
							if(head.has("css")){
								JSONArray arr = head.getJSONArray("css");
								for(int i = 0;i<arr.length();i++){
									String csUrl = arr.getString(i);
									if(!TextUtils.isEmpty(csUrl)){
										String localName = "."+MD5.MD5Encode(csUrl);
										String path = Environment.getExternalStorageDirectory()+ConstantUtil.DIR_OTHER+localName;
										NetUtil.download(csUrl, path,localName);
									}
								}
							}
							if(head.has("js")){
								JSONArray arr = head.getJSONArray("js");
								for(int i = 0;i<arr.length();i++){
									String jsUrl = arr.getString(i);
									if(!TextUtils.isEmpty(jsUrl)){
										String localName = "."+MD5.MD5Encode(jsUrl);
										String path = Environment.getExternalStorageDirectory()+ConstantUtil.DIR_OTHER+localName;
										NetUtil.download(jsUrl, path,localName);
									}
								}
							}
						}
					} else {
						message.error = resultObj.getString("data");
					}
				} else {
					message.error = getString(R.string.error_net);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse or download exception, including a missing code or data field, is
				// reported as error_data.
				message.error = getString(R.string.error_data);
			}
			// Cancelling during parsing or downloads also drops the message.
			if (isCancelled()) {
				message = null;
			}
			return message;
		}

		@Override
		protected void onPostExecute(AsyncTaskMessage message) {
			// AsyncTask sends a cancelled task's result to onCancelled instead. So networkCallBack
			// runs on the UI thread, after the dialog is closed, and only for tasks that were not
			// cancelled.
			dismissLoading();
			networkCallBack(message);
		}
	}
}
