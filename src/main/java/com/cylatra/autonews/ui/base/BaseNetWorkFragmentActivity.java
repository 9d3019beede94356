/*
 * Runs GET, POST and file-upload POST requests on AsyncTask threads for subclass activities, and
 * hands each parsed result to networkCallBack on the UI thread. Each request method builds a
 * MyAsyncTask, starts it and stores it in taskMap under its task code, so cancelSingle and
 * cancelAll can cancel it later. All tasks share one progress dialog, which is shown in
 * onPreExecute and dismissed after each result or on cancel. Back presses and onDestroy cancel
 * every unfinished task first; a cancelled task returns null and never reaches networkCallBack.
 */
package com.cylatra.autonews.ui.base;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.utils.MyLogUtil;
import com.cylatra.autonews.utils.NetUtil;
import com.cylatra.autonews.utils.UIUtil;
import com.cylatra.autonews.view.dialog.MaterialProgressDialog;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class BaseNetWorkFragmentActivity extends BaseFragmentActivity {

	protected static final int REQUEST_CODE_1 = 1;
	protected static final int REQUEST_CODE_2 = 2;
	protected static final int REQUEST_CODE_3 = 3;
	protected static final int REQUEST_CODE_4 = 4;
	protected static final int REQUEST_CODE_5 = 5;
	protected static final int REQUEST_CODE_6 = 6;

	/**
	 * Boxed Integer constants, unboxed when passed to the int requestType parameter and when
	 * compared with it in doInBackground.
	 */
	private static final Integer REQUEST_TYPE_POST = 1;
	private static final Integer REQUEST_TYPE_GET = 2;

	/**
	 * One dialog shared by all tasks. The first task with a non-empty progress text creates it,
	 * and later tasks reuse it. Whichever task finishes first dismisses it, even while other tasks
	 * still run.
	 */
	protected MaterialProgressDialog mProgressDialog;

	@SuppressLint("UseSparseArrays")
	protected HashMap<Integer, MyAsyncTask> taskMap = new HashMap<Integer, MyAsyncTask>();

	/**
	 * Called on the UI thread with the finished request's message. requestCode identifies the
	 * request it answers; on success what is 1 and result is set, otherwise error holds the text.
	 */
	protected abstract void networkCallBack(AsyncTaskMessage atm);

	/**
	 * 发起GET请求
	 * 
	 * @param taskCode
	 *            请求标识
	 * @param progressDesc
	 *            加载提示，为空时不显示进度框
	 * @param url
	 *            网络地址
	 */
	protected void requestGetAsyncRequest(int taskCode, String progressDesc,
			String url) {
		MyAsyncTask mAsyncTask = new MyAsyncTask(taskCode, progressDesc,
				REQUEST_TYPE_GET, url);
		mAsyncTask.execute();
		// The task is stored after it starts. Reusing a task code replaces the map entry, so
		// cancelSingle and cancelAll then reach only the newest task for that code.
		taskMap.put(taskCode, mAsyncTask);
	}

	/**
	 * 发起POST请求
	 * 
	 * @param url
	 *            网络地址
	 * @param params
	 *            POST参数
	 */
	protected void requestPostAsyncRequest(int taskCode, String progressDesc,
			String url, HashMap<String, String> params) {
		MyAsyncTask mAsyncTask = new MyAsyncTask(taskCode, progressDesc,
				REQUEST_TYPE_POST, url, params);
		mAsyncTask.execute();
		taskMap.put(taskCode, mAsyncTask);
	}

	/**
	 * 发起带文件的POST请求
	 * 
	 * @param url
	 *            网络地址
	 * @param params
	 *            POST参数
	 * @param file
	 *            上传的文件
	 */
	protected void requestPostAsyncRequestWithFile(int taskCode,
			String progressDesc, String url, HashMap<String, String> params,
			File file) {
		MyAsyncTask mAsyncTask = new MyAsyncTask(taskCode, progressDesc,
				REQUEST_TYPE_POST, url, params, file);
		mAsyncTask.execute();
		taskMap.put(taskCode, mAsyncTask);
	}

	/**
	 * 取消单个网络请求
	 * 
	 * @param taskCode
	 */
	protected void cancelSingle(int taskCode) {
		// The task is cancelled whether or not it showed a progress dialog.
		dismissLoading();
		MyAsyncTask mAsyncTask = taskMap.get(taskCode);
		// cancel(true) also interrupts the worker thread. Finished tasks are skipped because there
		// is nothing left to stop.
		if (mAsyncTask != null
				&& mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			mAsyncTask.cancel(true);
		}
		taskMap.remove(taskCode);
	}

	/**
	 * 取消所有网络请求
	 */
	protected void cancelAll() {
		dismissLoading();
		// Unlike cancelSingle, this leaves the entries in the map after cancelling them.
		for (Integer key : taskMap.keySet()) {
			MyAsyncTask mAsyncTask = taskMap.get(key);
			if (mAsyncTask != null
					&& mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
				mAsyncTask.cancel(true);
			}
		}
	}

	/**
	 * 手机物理按键回退功能
	 */
	@Override
	public void onBackPressed() {
		cancelAll();
		dismissLoading();
		super.onBackPressed();
	}

	@Override
	protected void OnBackPressedSelectCar() {
		cancelAll();
		dismissLoading();
		super.OnBackPressedSelectCar();
	}

	@Override
	protected void onDestroy() {
		cancelAll();
		dismissLoading();
		super.onDestroy();
	}

	/**
	 * @return true:隐藏掉 false:没有执行操作
	 */
	private boolean dismissLoading() {
		boolean flag;
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * 执行GET/POST请求并解析返回数据
	 */
	protected class MyAsyncTask extends
			AsyncTask<Void, Void, AsyncTaskMessage> {

		private String progressDesc;
		private int requestType;
		private int requestCode;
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
			// A null or empty description means no dialog is shown. Once the dialog exists it is
			// only re-shown with show(), and the new text is not passed to it.
			if (progressDesc != null && !"".equals(progressDesc)) {
				if (mProgressDialog == null) {
					mProgressDialog = UIUtil.showProgressDialog(mContext,
							mProgressDialog, progressDesc);
				} else {
					mProgressDialog.show();
				}
			}
		}

		/**
		 * 后台执行动作
		 */
		@Override
		protected AsyncTaskMessage doInBackground(Void... params) {
			AsyncTaskMessage result = new AsyncTaskMessage();
			result.requestCode = requestCode;
			byte[] resultByte = null;
			try {
				// With no connection, resultByte stays null and the result gets the error_net
				// message below.
				if (NetUtil.netIsConnect()) {
					if (requestType == REQUEST_TYPE_POST) {
						if (file == null) {
							resultByte = NetUtil.post(url, this.params);
						} else {
							resultByte = NetUtil.postWithFile(url, this.params,
									this.file);
						}
					} else if (requestType == REQUEST_TYPE_GET) {
						resultByte = NetUtil.get(url);
					}
				}
				//这里将线程终止，避免后台多余计算
				if (isCancelled()) {
					return null;
				}
				MyLogUtil.i("resultByte " + resultByte);
				if (resultByte != null) {
					String temp = new String(resultByte);
					MyLogUtil.i("temp " + temp);
					JSONObject resultObj = new JSONObject(new String(resultByte));
					// The body must be a JSON object with an int code and a string data. For
					// example, {"code":200,"data":"x"} sets what to 1 and result to x, while any
					// other code puts data into error. Malformed JSON or a missing key throws and
					// ends in error_data.
					if (resultObj.getInt("code") == 200) {
						result.what = 1;
						result.result = resultObj.getString("data");
					} else {
						result.error = resultObj.getString("data");
					}
				} else {
					result.error = getString(R.string.error_net);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result.error = getString(R.string.error_data);
			}
			// Checked again because cancel may arrive while the request or parsing runs. Returning
			// null does no harm, because AsyncTask calls onCancelled rather than onPostExecute for
			// a cancelled task.
			if (isCancelled()) {
				return null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncTaskMessage result) {
			// Reached only for tasks that were not cancelled, so result here is never the null
			// returned above.
			dismissLoading();
			networkCallBack(result);
		}
	}

}
