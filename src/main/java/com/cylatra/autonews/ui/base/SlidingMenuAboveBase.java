/*
 * A base activity that prepares a context, inflater and Handler in onCreate, registers itself with
 * GlobalApplication on every resume and removes itself on destroy. It reports page start and end
 * to MobclickAgent under PageName, which stays null unless a subclass sets it. A back press first
 * hides the soft keyboard, then needs a second press within three seconds to leave and close the
 * app.
 */
package com.cylatra.autonews.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import com.cylatra.autonews.R;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.utils.MyLogUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 使用了SlidingMenu需要继承此Activity
 */
public class SlidingMenuAboveBase extends FragmentActivity {

	protected Context mContext;
	protected LayoutInflater inflater;
	protected Handler mHandler;
	protected long firstTime;
	protected String PageName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLogUtil.e("onCreate");
		super.onCreate(savedInstanceState);
		// Subclasses get the application context in mContext, not this activity.
		mContext = getApplicationContext();
		inflater = LayoutInflater.from(mContext);
		mHandler = new Handler();
	}

	@Override
	public void onResume() {
		MyLogUtil.e("onResume");
		super.onResume();
		GlobalApplication.addActivity(this);
		MobclickAgent.onPageStart(PageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PageName);
		MobclickAgent.onPause(mContext);
	}

	@Override
	public void onStop() {
		MyLogUtil.e("onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MyLogUtil.i("onDestroy");
		super.onDestroy();
		GlobalApplication.removeActivity(this);
	}

	/**
	 * 第一次判断是隐藏掉软键盘，然后在判断是否退出
	 */
	@Override
	public void onBackPressed() {
		MyLogUtil.i("onBackPressed");
		hideSoftKeyboard();
		// firstTime starts at 0, so the first press always takes the else branch. Presses at t and
		// t+2000 ms give 2000 < 3000 and exit; a press at t+3500 only restarts the timer and shows
		// the toast again.
		if (System.currentTimeMillis() - firstTime < 3000) {
			super.onBackPressed();
			// Posted so that closeApp runs only after super.onBackPressed has returned and the
			// current message has finished.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// 退出时
					MobclickAgent.onKillProcess(mContext);
					GlobalApplication.closeApp();
				}
			});
		} else {
			firstTime = System.currentTimeMillis();
			ToastUtil.showToastLong(getString(R.string.toast_back));
		}
	}

	/**
	 * 隐藏掉软键盘
	 */
	protected void hideSoftKeyboard() {
		// Acts only when a view holds focus, because the window token comes from that view.
		if (getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
