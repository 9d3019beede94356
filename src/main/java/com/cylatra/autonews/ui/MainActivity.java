/*
 * Hosts three child activities (news, car selection, account) in a TabHost, driven by three
 * ButtonRectangle buttons that act like a radio group. onCreate sets the layout, makes the status
 * and navigation bars translucent on API 19 and up, builds the tabs and starts the Umeng update
 * check. The starting button comes from the INTENT_FROM extra, and onClick keeps exactly one
 * button disabled to mark the current selection. The TabHost and the tab intents are public static
 * fields, so other classes can reach them.
 */
package com.cylatra.autonews.ui;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TabHost;

import com.cylatra.autonews.R;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.account.SlidingMenuAccount;
import com.cylatra.autonews.ui.news.SlidingMenuAboveNews;
import com.cylatra.autonews.ui.selectcar.SlidingMenuAboveSelectCar;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.MyLogUtil;
import com.cylatra.autonews.view.fab.ButtonRectangle;
import com.umeng.update.UmengUpdateAgent;

/**
 * 主界面：底部三个标签页，启动时检查友盟更新
 * 
 */
public class MainActivity extends ActivityGroup implements OnClickListener {
	/**
	 * Values for the INTENT_FROM extra: 1, 2 and 3 pick the first, second and third button.
	 */
	public static final int TYPE_NEWS = 1;
	public static final int TYPE_SELECT_CAR = TYPE_NEWS + 1;
	public static final int TYPE_ACCOUNT = TYPE_SELECT_CAR + 1;
	/**
	 * Tab tags used both when adding the tabs and when switching between them in onClick.
	 */
	public final static String TAG_01 = "1";
	public final static String TAG_02 = "2";
	public final static String TAG_03 = "3";
	public static Intent intent1;
	public static Intent intent2;
	public static Intent intent3;
	public static TabHost tabHost;
	private ButtonRectangle radioButton1;
	private ButtonRectangle radioButton2;
	private ButtonRectangle radioButton3;
	private Context mContext;
	private Handler mHandler;
	private View mLastClick = null;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		mHandler = new Handler();
		mContext = this;
		initTab();
		UmengUpdateAgent.update(this);
	}

	private void initTab() {
		tabHost = (TabHost) findViewById(R.id.tabhost);
		radioButton1 = (ButtonRectangle) findViewById(R.id.main_radio_tab1);
		radioButton2 = (ButtonRectangle) findViewById(R.id.main_radio_tab2);
		radioButton3 = (ButtonRectangle) findViewById(R.id.main_radio_tab3);
		// setup with the local activity manager must come before addTab, because each tab's
		// content is an Intent that starts an activity inside this group.
		tabHost.setup(getLocalActivityManager());

		intent1 = new Intent(MainActivity.this, SlidingMenuAboveNews.class);
		intent2 = new Intent(MainActivity.this, SlidingMenuAboveSelectCar.class);
		intent3 = new Intent(MainActivity.this, SlidingMenuAccount.class);
		// The tabs get null labels; the separate buttons drive the selection instead.
		tabHost.addTab(tabHost.newTabSpec(TAG_01).setIndicator(null, null).setContent(intent1));
		tabHost.addTab(tabHost.newTabSpec(TAG_02).setIndicator(null, null).setContent(intent2));
		tabHost.addTab(tabHost.newTabSpec(TAG_03).setIndicator(null, null).setContent(intent3));

		radioButton1.setOnClickListener(this);
		radioButton2.setOnClickListener(this);
		radioButton3.setOnClickListener(this);

		// getExtras() must not be null, so every launcher has to supply INTENT_FROM; HomeActivity
		// passes TYPE_NEWS. Any value other than 2 or 3 selects the first button.
		int i = getIntent().getExtras().getInt(ConstantUtil.INTENT_FROM);
		if (TYPE_NEWS == i) {
			radioButton1.setEnabled(false);
			mLastClick = radioButton1;
		} else if (TYPE_SELECT_CAR == i) {
			radioButton2.setEnabled(false);
			mLastClick = radioButton2;
		} else if (TYPE_ACCOUNT == i) {
			radioButton3.setEnabled(false);
			mLastClick = radioButton3;
		} else {
			radioButton1.setEnabled(false);
			mLastClick = radioButton1;
		}
	}

	@Override
	public void onResume() {
		MyLogUtil.e("onResume");
		super.onResume();
		// The activity is added to the application's list on each resume and removed again in
		// onDestroy.
		GlobalApplication.addActivity(this);
	}
	@Override
	protected void onDestroy() {
		MyLogUtil.i("onDestroy");
		super.onDestroy();
		GlobalApplication.removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		// The previously selected button is re-enabled and the clicked one disabled, so the
		// disabled button marks the current tab and cannot be clicked again.
		if (mLastClick != null)
			mLastClick.setEnabled(true);
		v.setEnabled(false);
		mLastClick = v;
		switch (v.getId()) {
		case R.id.main_radio_tab1:
			tabHost.setCurrentTabByTag(TAG_01);
			// Clears any flags left on the shared static intent for this tab.
			MainActivity.intent1.setFlags(0);
			break;
		case R.id.main_radio_tab2:
			tabHost.setCurrentTabByTag(TAG_02);
			MainActivity.intent2.setFlags(0);
			break;
		case R.id.main_radio_tab3:
			tabHost.setCurrentTabByTag(TAG_03);
			MainActivity.intent3.setFlags(0);
			break;
		}
	}
}
