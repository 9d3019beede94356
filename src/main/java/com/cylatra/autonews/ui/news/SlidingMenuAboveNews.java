/*
 * Hosts the news home screen: a tab strip over a pager holding one NewsChannel per channel id,
 * plus a search button that opens CarAndNewSearchActivity. An optional NewsBean from the intent
 * chooses the starting tab, and selecting a tab asks the matching NewsChannel to refresh its top
 * once.
 */
package com.cylatra.autonews.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.NewsBean;
import com.cylatra.autonews.ui.base.SlidingMenuAboveBase;
import com.cylatra.autonews.ui.search.CarAndNewSearchActivity;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.MyLogUtil;
import com.cylatra.autonews.view.BounceBackViewPager;
import com.cylatra.autonews.view.slidingtab.SlidingTabLayout;

import java.util.List;

/**
 * 新闻首页
 */
public class SlidingMenuAboveNews extends SlidingMenuAboveBase {

	private BounceBackViewPager pager;
	private MyPagerAdapter adapter;
	private SlidingTabLayout tabs;
	private NewsBean newsBean;
	private Button searchButton;
	/**
	 * Parallel arrays indexed by tab position hold the title resource, the channel id passed to
	 * NewsChannel, and the page name NewsChannel derives from that id. Reordering one requires
	 * reordering all three.
	 */
	private int channelArray[] = { R.string.home_channel_xinche, R.string.home_channel_hangye,
			R.string.home_channel_ceping, R.string.home_channel_hangqing };
	private int channelIds[] = { 1, 36, 29, 2 };
	private String channelStr[] = { ConstantUtil.CHANNEL_1, ConstantUtil.CHANNEL_36, ConstantUtil.CHANNEL_29, ConstantUtil.CHANNEL_2 };
	/**
	 * Starting tab index, set by getCurrentpager; it stays 0 when no NewsBean matches.
	 */
	private int current = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLogUtil.e("onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_menu_above);
		PageName = ConstantUtil.NEWS;
		if (getIntent().getExtras() != null) {
			// An optional INTENT_INFO1 NewsBean picks the starting tab by its channel.
			newsBean = (NewsBean) getIntent().getExtras().getSerializable(ConstantUtil.INTENT_INFO1);
		}
		initTabPager();
	}

	private void initTabPager() {
		getCurrentpager();
		pager = (BounceBackViewPager) findViewById(R.id.pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		tabs = (SlidingTabLayout) findViewById(R.id.tabstrip);
		tabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
		tabs.setSelectedIndicatorColors(getResources().getColor(R.color.tabbar_yellow_text));
		tabs.setTextColor(getResources().getColor(R.color.tabbar_title_text));
		tabs.setTextColorSelect(getResources().getColor(R.color.tabbar_yellow_text));
		tabs.setDistributeEvenly(true);
		tabs.setViewPager(pager);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The fragment manager may hold null slots and fragments of other tabs, so the
				// page is matched by page name rather than by position.
				List<Fragment> list = getSupportFragmentManager().getFragments();
				if (list == null) {
					return;
				}
				for (Fragment f : list) {
					if (f == null) {
						continue;
					}
					if (f instanceof NewsChannel) {
						NewsChannel channel = (NewsChannel) f;
						// This works only while NewsChannel.setpageName maps each id here to the
						// same constant as channelStr, e.g. id 36 to CHANNEL_36.
						if (channelStr[position].equals(channel.getPageName())) {
							channel.refreshHead();
							return;
						}
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// This relies on getCurrentpager, which runs first in this method; for example, a NewsBean
		// with channel 29 starts on tab 2.
		pager.setCurrentItem(current);
		searchButton = (Button) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), CarAndNewSearchActivity.class);
				startActivity(intent);
			}
		});
	}

	private void getCurrentpager() {
		if (newsBean != null) {
			// There is no break, so a duplicate id would pick the last matching index; with the
			// current distinct ids, at most one matches.
			for (int i = 0; i < channelIds.length; i++) {
				if (newsBean.channel == channelIds[i]) {
					current = i;
				}
			}
		}
	}

	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public String getPageTitle(int position) {
			return getString(channelArray[position]);
		}

		@Override
		public int getCount() {
			return channelArray.length;
		}

		/**
		 * Each call builds a new NewsChannel. The pager adapter may drop and recreate it, with its
		 * list state returning through its saved Bundle.
		 */
		@Override
		public Fragment getItem(int position) {
			NewsChannel fragmentChannel = new NewsChannel();
			Bundle bundle = new Bundle();
			// Passes the id as a string, e.g. position 1 gives "36", which NewsChannel parses back
			// in setpageName.
			bundle.putString("channelId", channelIds[position] + "");
			fragmentChannel.setArguments(bundle);
			return fragmentChannel;
		}
	}
}
