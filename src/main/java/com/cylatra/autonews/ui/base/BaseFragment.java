/*
 * Base fragment with the same loading and error overlay helpers as BaseActivity: each hides the
 * given content views and forwards to `loadingView` when a subclass has set it. onCreate stores
 * the host activity as the context and creates a Handler and an inflater. When `PageName` is set,
 * only page start and end are reported to analytics; the session calls stay with the hosting
 * activity.
 */
package com.cylatra.autonews.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * fragment基础类
 */
public abstract class BaseFragment extends Fragment
{

	protected Context mContext;
	protected Handler mHandler;
	protected LoadingLayout loadingView;
	protected String PageName;
	protected LayoutInflater inflater;
	protected View view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and takes getActivity(), so mContext is the host activity at
		// creation time.
		mContext = getActivity();
		mHandler = new Handler();
		inflater = LayoutInflater.from(mContext);
		super.onCreate(savedInstanceState);
	}
	
	protected void showNetProgress() {
		if (loadingView != null) {
			loadingView.showNetProgress();
		}
	}
	protected void showNetProgress(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		showNetProgress();
	}

	/**
	 * As in BaseActivity, the list must be non-null and null entries in it are skipped.
	 */
	protected void showNetProgress(List<View> views) {
		for (View view:views) {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
		showNetProgress();
	}

	protected void hideNetErrorBg() {
		if (loadingView != null)
			loadingView.hideNetErrorBg();
	}
	
	protected void hideNetErrorBg(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
		hideNetErrorBg();
	}
	
	protected void hideNetErrorBg(List<View> views) {
		for (View view:views) {
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		}
		hideNetErrorBg();
	}

	protected void showNetErrorBg() {
		if (loadingView != null)
			loadingView.showNetErrorBg();
	}

	protected void showNetErrorBgNull() {
		if (loadingView != null)
			loadingView.showNetErrorBgNull();
	}
	
	protected void showNetErrorBg(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		showNetErrorBg();
	}
	protected void showNetErrorBg(List<View> views) {
		for (View view:views) {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
		showNetErrorBg();
	}

	protected void showNetErrorBg(View view,boolean loadnull) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		if(loadnull){
			showNetErrorBgNull();
		}else {
			showNetErrorBg();
		}
	}
	
	/**
	 * loadnull true picks the empty-result error display, false the general network error display.
	 */
	protected void showNetErrorBg(List<View> views,boolean loadnull) {
		for (View view:views) {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
		if(loadnull){
			showNetErrorBgNull();
		}else {
			showNetErrorBg();
		}
	}
	
	protected void showNetErrorSET() {
		if (loadingView != null)
			loadingView.showNetErrorSET();
	}
	@Override
	public void onPause() {
		super.onPause();
		
		// Only the page end is sent; unlike BaseActivity, no MobclickAgent.onPause call is made
		// here.
		if (PageName != null) {
			MobclickAgent.onPageEnd(PageName);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (PageName != null) {
			MobclickAgent.onPageStart(PageName);
		}
	}
	protected void MobclickOnEvent(String eventId){
		 if(!TextUtils.isEmpty(eventId)){
		 	MobclickAgent.onEvent(mContext, eventId);
		 }
	}
	
	/**
	 * Exposes the analytics page name; null when the subclass has not set it.
	 */
	public String getPageName() {
		return PageName;
	}
}
