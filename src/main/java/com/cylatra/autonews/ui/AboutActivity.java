/*
 * Shows the about screen: it plays a slide-in transition, inflates the layout, records the page
 * name and fills the version label in monospace italic. It then makes two rows tappable. The weibo
 * row opens WebViewActivity with a page address in the "url" extra. The introduction row opens
 * SpalshActivity tagged with this screen's name. Leaving plays the reverse pair of transitions.
 */
package com.cylatra.autonews.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.ui.base.BaseActivity;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.DeviceUtil;

public class AboutActivity extends BaseActivity{
	/**
	 * Shared by both row click handlers; each tap builds a fresh Intent into it before starting
	 * the next screen.
	 */
	private Intent mIntent;
	private TextView mVersionName;
	/**微博*/
	private LinearLayout mWeiboLayout = null;
	/**软件介绍*/
	private LinearLayout mIntroductionLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.open_next, R.anim.close_main);
		setContentView(R.layout.about);
		PageName = ConstantUtil.About;
		initUI();
	}

	private void initUI() {
		initTitleBarWithImgBtn(getString(R.string.news_behind_about),null);
		mVersionName = (TextView) findViewById(R.id.versionname);
		// The label reads "For Android " followed by whatever name DeviceUtil.getVersionName
		// returns.
		mVersionName.setText("For Android "+DeviceUtil.getVersionName());
		mVersionName.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
		mWeiboLayout = (LinearLayout) findViewById(R.id.weibo);
		mWeiboLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIntent = new Intent(AboutActivity.this,WebViewActivity.class);
				mIntent.putExtra("url","http://weibo.com/u/1234567890");
				startActivity(mIntent);
			}
		});
		mIntroductionLayout = (LinearLayout) findViewById(R.id.introduction);
		mIntroductionLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tags the launch with this screen's name under ConstantUtil.INTENT_FROM.
				mIntent = new Intent(mContext,SpalshActivity.class);
				mIntent.putExtra(ConstantUtil.INTENT_FROM, "AboutActivity");
				startActivity(mIntent);
				
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so this pair replaces the default exit animation,
		// mirroring the pair set in onCreate.
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}
}
