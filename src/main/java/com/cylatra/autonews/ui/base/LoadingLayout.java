/*
 * A RelativeLayout that inflates loading_layout into itself and switches between four panels for
 * the loading, click-to-retry, empty-result and network-error states. Each show method starts or
 * stops the spinner animation, makes exactly one panel visible and shows the whole layout;
 * hideNetErrorBg hides every panel and the layout itself. Both constructors cast the context to
 * Activity to reach its inflater, so an Activity context is required or construction throws
 * ClassCastException.
 */
package com.cylatra.autonews.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cylatra.autonews.R;
import com.cylatra.autonews.utils.SysAppUitls;

/**
 * 针加载数据时需要的页面，封装加载中，重试，无数据等条件下的页面情况
 */
public class LoadingLayout extends RelativeLayout {

	protected LinearLayout click_to_load, loading, loadnull, neterror;

	protected ImageView img_loading;

	protected AnimationDrawable animationDrawable;

	protected Context mContext;

	public LoadingLayout(Context context) {
		super(context);
		mContext = context;
		((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.loading_layout, this);
		initUI();
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.loading_layout, this);
		initUI();
	}

	private void initUI() {
		click_to_load = (LinearLayout) findViewById(R.id.click_to_load);
		loading = (LinearLayout) findViewById(R.id.loading);
		loadnull = (LinearLayout) findViewById(R.id.loadnull);
		neterror = (LinearLayout) findViewById(R.id.neterror);
		img_loading = (ImageView) findViewById(R.id.img_loading);
		// The img_loading drawable must be an AnimationDrawable or this cast throws. A null
		// drawable leaves animationDrawable null, which startAnimation and stopAnimation both
		// check.
		animationDrawable = (AnimationDrawable) img_loading.getDrawable();
	}

	public void hideNetErrorBg() {
		stopAnimation();
		click_to_load.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
		loadnull.setVisibility(View.GONE);
		neterror.setVisibility(View.GONE);
		setVisibility(View.GONE);
	}

	public void showNetProgress() {
		startAnimation();
		click_to_load.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		loadnull.setVisibility(View.GONE);
		neterror.setVisibility(View.GONE);
		setVisibility(View.VISIBLE);
	}

	protected void startAnimation() {
		if (animationDrawable != null) {
			animationDrawable.start();
		}
	}

	protected void stopAnimation() {
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
	}

	/**
	 * Shows the click_to_load panel; the neterror panel is used only by showNetErrorSET.
	 */
	public void showNetErrorBg() {
		stopAnimation();
		click_to_load.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
		loadnull.setVisibility(View.GONE);
		neterror.setVisibility(View.GONE);
		setVisibility(View.VISIBLE);
	}

	public void showNetErrorBgNull() {
		stopAnimation();
		click_to_load.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
		neterror.setVisibility(View.GONE);
		loadnull.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
	}

	public void showNetErrorSET() {
		click_to_load.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
		loadnull.setVisibility(View.GONE);
		neterror.setVisibility(View.VISIBLE);
		stopAnimation();
		// Looks up the same view as the neterror field and replaces its listener on each call, so
		// repeated calls still leave a single listener.
		findViewById(R.id.neterror).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开网络设置界面
				SysAppUitls.openNet(mContext);
			}
		});
		setVisibility(View.VISIBLE);
	}

}
