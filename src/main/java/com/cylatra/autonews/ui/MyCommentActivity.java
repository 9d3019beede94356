/*
 * Shows the user's comments and the replies to them as two swipeable pages under a sliding tab
 * strip, with a floating back button. The adapter maps page 0 to MyCommentFragment and page 1 to
 * MyReplyFragment and titles each page from tabArray. Custom transitions play on entry and on
 * back.
 */
package com.cylatra.autonews.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.cylatra.autonews.R;
import com.cylatra.autonews.ui.base.BaseNetWorkFragment;
import com.cylatra.autonews.view.BounceBackViewPager;
import com.cylatra.autonews.view.fab.FloatButton;
import com.cylatra.autonews.view.slidingtab.SlidingTabLayout;

/**
 * 我的评论
 * 
 */
public class MyCommentActivity extends FragmentActivity {
	private BounceBackViewPager pager;
	private SlidingTabLayout tabs;
	private FloatButton mBackButton;
	/**
	 * The order here must match getItem, with index 0 for comments and 1 for replies, and the
	 * array length sets the page count.
	 */
	private int[] tabArray = { R.string.mycomment, R.string.mycomment_reply };
	private CustomPagerAdapter adapter;
	private int current = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.open_next, R.anim.close_main);
		setContentView(R.layout.mycomment);
		initTabPager();
	}

	private void initTabPager() {
		pager = (BounceBackViewPager) findViewById(R.id.pager);
		adapter = new CustomPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		tabs = (SlidingTabLayout) findViewById(R.id.tabstrip);
		tabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
		tabs.setSelectedIndicatorColors(getResources().getColor(R.color.tabbar_yellow_text));
		tabs.setTextColor(getResources().getColor(R.color.tabbar_title_text));
		tabs.setTextColorSelect(getResources().getColor(R.color.tabbar_yellow_text));
		tabs.setDistributeEvenly(true);
		// The strip is bound after the adapter is set, since it builds its tabs from the pager's
		// adapter titles.
		tabs.setViewPager(pager);

		// current starts at 0 for each instance, so page 0 is selected and current becomes 1. The
		// reset to 0 fires only once current exceeds 1.
		pager.setCurrentItem(current++);
		if (current > 1) {
			current = 0;
		}

		mBackButton = (FloatButton) findViewById(R.id.back);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the super call, so the reverse transition replaces the default one as the
		// activity finishes.
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}

	/**
	 * FragmentStatePagerAdapter keeps saved state for the pages it drops, so a fragment may be
	 * rebuilt through getItem when the user swipes back to it.
	 */
	public class CustomPagerAdapter extends FragmentStatePagerAdapter {
		public CustomPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public String getPageTitle(int position) {
			return getString(tabArray[position]);
		}

		@Override
		public int getCount() {
			return tabArray.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Positions outside 0 and 1 would return null, but getCount limits the pager to those
			// two.
			BaseNetWorkFragment fragment = null;
			switch (position) {
			case 0:
				fragment = new MyCommentFragment();
				break;
			case 1:
				fragment = new MyReplyFragment();
				break;
			}
			return fragment;
		}
	}
}
