/*
 * Base activity for the app's screens. onCreate prepares the context, inflater and Handler. The
 * title-bar helpers look up optional views by id and bind the back action and the right button.
 * The loading and error helpers hide the given content views and pass the call to `loadingView`,
 * which this class never assigns, so they do nothing until a subclass sets it. When `PageName` is
 * set, page-level analytics run on resume and pause; each activity is also registered with
 * GlobalApplication on resume and removed on destroy.
 */
package com.cylatra.autonews.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.utils.MyLogUtil;
import com.cylatra.autonews.view.fab.FloatButton;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseActivity extends ActionBarActivity {
	protected Context mContext;
	protected Handler handler;
	/**
	 * Assigned by subclasses; every overlay helper checks it for null and does nothing while it is
	 * unset.
	 */
	protected LoadingLayout loadingView;
	protected FloatButton bar_right_btn;
	protected TextView bar_title;
	protected LayoutInflater inflater;
	/**
	 * When left null, onResume and onPause skip every analytics call.
	 */
	protected String PageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		inflater = LayoutInflater.from(mContext);
		handler = new Handler();
	}

	/**
	 * Each title-bar view is optional and skipped when missing. The back image calls onBackPressed
	 * and then plays the open_main/close_next transition. A non-null resRightImage becomes the
	 * right button's top drawable and shows the button; null hides it. No click listener is set on
	 * the right button here.
	 */
	protected void initTitleBarWithImgBtn(String title, Integer resRightImage) {
		View view = findViewById(R.id.image_back);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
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
				bar_right_btn.setCompoundDrawablesWithIntrinsicBounds(0,
						resRightImage, 0, 0);
				bar_right_btn.setVisibility(View.VISIBLE);
			} else {
				bar_right_btn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * @param title  标题
	 * @param rightBtnText  右侧浮动按钮文字
	 */
	protected void initTitleBarWithStringBtn(String title, String rightBtnText) {
		View view = findViewById(R.id.image_back);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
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
			// Sets the ripple color before the text, and does so even when the button is then
			// hidden.
			bar_right_btn.setRippleColor(Color.parseColor("#ffe1c6"));
			if (rightBtnText != null) {
				bar_right_btn.setText(rightBtnText);
				bar_right_btn.setVisibility(View.VISIBLE);
			} else {
				bar_right_btn.setVisibility(View.GONE);
			}
		}
	}

	protected void initTitleBarWithImgBtnRightQuite(String title,
			Integer resRightImage) {
		// Unlike the other helpers this lookup is not null-checked, so the layout must contain
		// btn_left.
		findViewById(R.id.btn_left).setVisibility(View.GONE);
		bar_title = (TextView) findViewById(R.id.bar_title);
		if (bar_title != null && title != null) {
			bar_title.setText(title);
		}
		bar_right_btn = (FloatButton) findViewById(R.id.bar_right_btn);
		if (bar_right_btn != null) {
			if (resRightImage != null) {
				bar_right_btn.setCompoundDrawablesWithIntrinsicBounds(0,
						resRightImage, 0, 0);
				bar_right_btn.setVisibility(View.VISIBLE);
				// Here the right button acts as a back button, calling onBackPressed with no
				// transition animation.
				bar_right_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}

				});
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
	 * Hides the content view first, then shows the progress state in `loadingView`.
	 */
	protected void showNetProgress(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		showNetProgress();
	}

	/**
	 * The list itself must be non-null; null entries inside it are skipped.
	 */
	protected void showNetProgress(List<View> views) {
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
	 * Makes the content view visible again, then clears the error background.
	 */
	protected void hideNetErrorBg(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
		hideNetErrorBg();
	}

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

	protected void showNetErrorBg(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		showNetErrorBg();
	}

	/**
	 * loadnull true selects the empty-result error display; false selects the general network
	 * error display.
	 */
	protected void showNetErrorBg(View view, boolean loadnull) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		if (loadnull) {
			showNetErrorBgNull();
		} else {
			showNetErrorBg();
		}
	}

	protected void showNetErrorBg(List<View> views, boolean loadnull) {
		for (View view : views) {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
		if (loadnull) {
			showNetErrorBgNull();
		} else {
			showNetErrorBg();
		}
	}

	protected void showNetErrorSET() {
		if (loadingView != null) {
			loadingView.showNetErrorSET();
		}
	}

	@Override
	protected void onResume() {
		MyLogUtil.i("onResume");
		super.onResume();
		// Runs on every resume, after super.onResume, so an activity may be passed to addActivity
		// more than once.
		GlobalApplication.addActivity(this);
		
		if (PageName != null) {
			MobclickAgent.onPageStart(PageName);
			MobclickAgent.onResume(mContext);
		}
	}
	protected void MobclickOnEvent(String eventId){
		 // TextUtils.isEmpty treats null and "" alike, so neither sends an event.
		 if(!TextUtils.isEmpty(eventId)){
		 	 MobclickAgent.onEvent(mContext, eventId);
		 }
	}
	@Override
	protected void onPause() {
		MyLogUtil.i("onPause");
		super.onPause();
		if (PageName != null) {
			MobclickAgent.onPageEnd(PageName);
			MobclickAgent.onPause(mContext);
		}
	}

	@Override
	protected void onDestroy() {
		MyLogUtil.i("onDestroy");
		super.onDestroy();
		// Removes the activity from the GlobalApplication registry that onResume adds it to.
		GlobalApplication.removeActivity(this);
	}

	@Override
	public void onBackPressed() {
		MyLogUtil.i("onBackPressed");
		// The keyboard is hidden before super.onBackPressed and finish(), while the focused view
		// still has its window token.
		hideSoftKeyboard();
		super.onBackPressed();
		finish();
	}

	protected void hideSoftKeyboard() {
		// Does nothing when no view has focus, because there is no window token to pass to the
		// input method manager.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
