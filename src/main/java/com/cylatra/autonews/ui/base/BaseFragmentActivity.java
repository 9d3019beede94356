/*
 * Base activity for screens that host fragments. onCreate sets up the shared context, inflater and
 * handler, and the activity wires a common title bar. It passes loading, error and empty states to
 * an optional LoadingLayout. The lifecycle hooks register the activity with GlobalApplication on
 * resume and remove it on destroy, and they refresh the car-count badge on each resume. Pages are
 * reported to Umeng analytics only when PageName is set. Back navigation hides the soft keyboard
 * and then finishes the activity.
 */
package com.cylatra.autonews.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.CarDao;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.utils.MyLogUtil;
import com.cylatra.autonews.view.fab.FloatButton;
import com.gitonway.lee.niftymodaldialogeffects.lib.EffectsUtils;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Set to this activity in onCreate; like inflater and handler, it is null before onCreate
	 * runs.
	 */
	protected Context mContext;

	/**
	 * Badge button that shows the car count; while it is null, setDip does nothing.
	 */
	protected FloatButton btn_pk;

	protected LayoutInflater inflater;
	/**
	 * While this is null, the showNetProgress, hideNetErrorBg and showNetError variants skip the
	 * layout call, but the view visibility changes they make still apply.
	 */
	protected LoadingLayout loadingView;

	/**
	 * When this is null, onResume and onPause skip the MobclickAgent calls.
	 */
	protected String PageName;//统计友盟
	protected TextView bar_title;
	protected FloatButton bar_right_btn;
	protected Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		inflater = LayoutInflater.from(mContext);
		handler = new Handler();
	}

	/**
	 * Views are found by id, so call this after setContentView. Each view is null-checked, so a
	 * layout without the back button, title or right button just skips that part. A null
	 * resRightImage hides the right button; otherwise the resource becomes the button's top
	 * drawable.
	 */
	protected void initTitleBarWithImgBtn(String title, Integer resRightImage) {
		View v = findViewById(R.id.image_back);
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Goes through onBackPressed so subclass overrides and keyboard hiding still
					// run, then sets the exit animation pair.
					onBackPressed();
					overridePendingTransition(R.anim.open_main,
							R.anim.close_next);
				}
			});
		}
		bar_title = (TextView) findViewById(R.id.bar_title);
		if (bar_title != null && title != null) {
			bar_title.setText(title);
		}

		bar_right_btn = (FloatButton) findViewById(R.id.bar_right_btn);
		if (bar_right_btn != null) {
			if (resRightImage != null) {
				bar_right_btn
						.setCompoundDrawablesWithIntrinsicBounds(0,
								resRightImage, 0, 0);
				bar_right_btn.setVisibility(View.VISIBLE);
			} else {
				bar_right_btn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same lookups as initTitleBarWithImgBtn, but the right button shows text. A null rightBtnText
	 * hides the button, while an empty string leaves it visible with no text.
	 */
	protected void initTitleBarWithStringBtn(String title,
			String rightBtnText) {
		View v = findViewById(R.id.image_back);
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackPressed();
					overridePendingTransition(R.anim.open_main,
							R.anim.close_next);
				}
			});
		}
		bar_title = (TextView) findViewById(R.id.bar_title);
		if (bar_title != null && title != null) {
			bar_title.setText(title);
		}
		bar_right_btn = (FloatButton) findViewById(R.id.bar_right_btn);
		if (bar_right_btn != null) {
			if (rightBtnText != null) {
				bar_right_btn.setText(rightBtnText);
				bar_right_btn.setVisibility(View.VISIBLE);
			} else {
				bar_right_btn.setVisibility(View.GONE);
			}
		}

	}

	protected void showNetProgress() {
		if (loadingView != null) {
			loadingView.showNetProgress();
		}
	}

	/**
	 * 显示正在加载界面
	 * 
	 * @param view
	 */
	protected void showNetProgress(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		showNetProgress();
	}

	/**
	 * 显示正在加载界面
	 * 
	 * @param views
	 */
	protected void showNetProgress(List<View> views) {
		// The list itself must not be null; null entries are skipped. The content views are hidden
		// before the loading layout is shown.
		for (View view : views) {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
		showNetProgress();
	}

	protected void hideNetErrorBg() {
		if (loadingView != null) {
			loadingView.hideNetErrorBg();
		}
	}

	/**
	 * 隐藏网络错误界面
	 * 
	 * @param view
	 */
	protected void hideNetErrorBg(View view) {
		// Reverse of showNetProgress(View): the content view is made visible again before the
		// error background is hidden.
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
		hideNetErrorBg();
	}

	/**
	 * 隐藏网络错误界面
	 * 
	 * @param views
	 */
	protected void hideNetErrorBg(List<View> views) {
		for (View view : views) {
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		}
		hideNetErrorBg();
	}

	protected void showNetErrorBg() {
		if (loadingView != null) {
			loadingView.showNetErrorBg();
		}
	}

	protected void showNetErrorBgNull() {
		if (loadingView != null) {
			loadingView.showNetErrorBgNull();
		}
	}

	/**
	 * 显示网络错误界面
	 * 
	 * @param view
	 */
	protected void showNetErrorBg(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		showNetErrorBg();
	}

	/**
	 * 显示网络错误界面
	 * 
	 * @param loadnull 服务器返回是否是空的，是则显示空界面
	 */
	protected void showNetErrorBg(View view, boolean loadnull) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		// When loadnull is true the server answered with nothing, so the empty-state layout is
		// shown instead of the network error layout.
		if (loadnull)
			showNetErrorBgNull();
		else
			showNetErrorBg();
	}

	/**
	 * 显示网络错误界面
	 * 
	 * @param loadnull 服务器返回是否是空的，是则显示空界面
	 */
	protected void showNetErrorBg(List<View> views, boolean loadnull) {
		for (View view : views) {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
		if (loadnull)
			showNetErrorBgNull();
		else
			showNetErrorBg();
	}

	/**
	 * 显示网络错误设置
	 */
	protected void showNetErrorSET() {
		if (loadingView != null) {
			loadingView.showNetErrorSET();
		}
	}

	@Override
	protected void onResume() {
		MyLogUtil.i("onResume");
		//更新角标
		setDip(false);
		super.onResume();
		GlobalApplication.addActivity(this);
		if (PageName != null) {
			MobclickAgent.onResume(mContext);
		}
	}

	/**
	 * 重设badge
	 * 
	 * @param aninmation
	 *            ：true 表示按钮播放抖动动画
	 */
	public void setDip(boolean aninmation) {
		// The count is read from CarDao on each call: with 3 stored cars the badge reads "3", and
		// with none it is blank.
		if (btn_pk != null
				&& CarDao.getInstance().getAll().size() >= 0) {
			if (aninmation) {
				EffectsUtils.start(btn_pk, Effectstype.Shake);
			}
			btn_pk.setText(CarDao.getInstance().getAll().size() > 0
					? String.valueOf(CarDao.getInstance().getAll().size()) : "");
		}

	}

	@Override
	protected void onPause() {
		MyLogUtil.i("onPause");
		super.onPause();
		if (PageName != null) {
			MobclickAgent.onPause(mContext);
		}

	}

	@Override
	protected void onDestroy() {
		MyLogUtil.i("onDestroy");
		super.onDestroy();
		GlobalApplication.removeActivity(this);
	}

	@Override
	public void onBackPressed() {
		MyLogUtil.i("onBackPressed");
		// Hidden before super.onBackPressed, while the focused view still has its window token.
		hideSoftKeyboard();
		super.onBackPressed();
		finish();
	}

	protected void OnBackPressedSelectCar() {

		// Calls FragmentActivity's back handling directly, skipping the keyboard hiding, logging
		// and finish() done by this class's onBackPressed.
		super.onBackPressed();
	}

	protected void hideSoftKeyboard() {

		// With no focused view there is no window token to pass, so nothing is hidden.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
