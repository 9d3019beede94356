/*
 * Shows the picture categories of a car series as sliding tabs over a pager, with one
 * BrandCarAllPicListFragment page per Category. All data comes from the launching intent: the
 * series detail, the name of the calling screen, the category list, and a Carbase when opened from
 * BrandCarFragmentActivity. It makes no network requests, and networkCallBack does nothing. The
 * title-bar button toggles BIG_STYLE: pages created later receive it through their arguments, and
 * pages already created receive it through refresh().
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.RelativeLayout;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.BrandModDetail;
import com.cylatra.autonews.domain.Carbase;
import com.cylatra.autonews.domain.Category;
import com.cylatra.autonews.ui.base.BaseNetWorkFragmentActivity;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.view.BounceBackViewPager;
import com.cylatra.autonews.view.slidingtab.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class BrandModelPicListActivity extends BaseNetWorkFragmentActivity {

	private SlidingTabLayout tabs;
	private BounceBackViewPager pager;
	private MyPagerAdapter adapter;
	private BrandModDetail brandModDetail;
	private ArrayList<Category> categoryList;
	/**
	 * Display mode for picture pages; passed to each new page and pushed to existing ones on
	 * toggle.
	 */
	public boolean BIG_STYLE = false;
	private RelativeLayout layout;
	/**
	 * Name of the calling screen; it selects PageName and whether the Carbase extra is read and
	 * passed to pages.
	 */
	private String frompager;
	private Carbase car;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.open_next, R.anim.close_main);
		setContentView(R.layout.brandmodelpiclist);
		initUI();
		onAction();
		initData();
	}

	@SuppressWarnings("unchecked")
	private void initUI() {
		brandModDetail = (BrandModDetail) getIntent().getExtras().getSerializable(ConstantUtil.INTENT_INFO1);
		// INTENT_FROM must be present, because equals is called on it here and again in getItem.
		frompager = getIntent().getExtras().getString(ConstantUtil.INTENT_FROM);
		categoryList = (ArrayList<Category>) getIntent().getExtras().getSerializable(ConstantUtil.INTENT_INFO2);
		if (frompager.equals("BrandModelDetialActivity")) {
			PageName = ConstantUtil.series_categer_list;
		} else if (frompager.equals("BrandCarFragmentActivity")) {
			PageName = ConstantUtil.models_categer_list;
			car = (Carbase) getIntent().getExtras().getSerializable(ConstantUtil.INTENT_INFO3);
		}
		initTitleBarWithImgBtn(brandModDetail.getName(), R.drawable.img_nobig);
		layout = (RelativeLayout) findViewById(R.id.layout);
		loadingView = (LoadingLayout) findViewById(R.id.loadingview);
		pager = (BounceBackViewPager) findViewById(R.id.pager);
		tabs = (SlidingTabLayout) findViewById(R.id.tabs);
	}

	/**
	 * The pager gets its adapter before tabs.setViewPager, because the tab strip builds its tabs
	 * from the pager's adapter titles.
	 */
	private void initTabPager() {
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		tabs.setCustomTabView(R.layout.tab_indicator_brand, android.R.id.text1);
		tabs.setSelectedIndicatorColors(getResources().getColor(R.color.tabbar_yellow_text));
		tabs.setTextColor(getResources().getColor(R.color.tabbar_title_text));
		tabs.setTextColorSelect(getResources().getColor(R.color.tabbar_yellow_text));
		tabs.setDistributeEvenly(true);
		tabs.setViewPager(pager);
		pager.setCurrentItem(0);
	}

	private void initData() {
		// A null or empty category list shows the error background; retrying re-reads the same
		// intent data, so the result does not change.
		if (categoryList != null && categoryList.size() > 0) {
			initTabPager();
			hideNetErrorBg(layout);
		} else
			showNetErrorBg(layout, true);
	}

	@Override
	protected void networkCallBack(AsyncTaskMessage message) {

	}

	private void onAction() {

		loadingView.findViewById(R.id.click_to_load).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initData();
			}
		});
		if (bar_right_btn != null) {
			bar_right_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Flips the mode and swaps the button icon to match, then applies the new mode
					// to the pages.
					if (BIG_STYLE) {
						BIG_STYLE = false;
						bar_right_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_nobig, 0, 0);
					} else {
						BIG_STYLE = true;
						bar_right_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.img_big, 0, 0);
					}
					refresh();
				}
			});
		}
	}

	private void refresh() {
		// Posted to the handler, so it runs after the click finishes; it casts every fragment in
		// the support manager to a picture page and passes the new mode.
		handler.post(new Runnable() {

			@Override
			public void run() {
				FragmentManager fm = getSupportFragmentManager();
				if (fm != null) {
					List<Fragment> fls = fm.getFragments();
					if (fls == null || fls.size() < 0)
						return;
					for (Fragment fragment : fls) {
						if (fragment != null) {
							((BrandCarAllPicListFragment) fragment).refesh(BIG_STYLE);
						}
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the view with id dip each time the screen resumes, if the layout contains one.
		if (findViewById(R.id.dip) != null) {
			findViewById(R.id.dip).setVisibility(View.GONE);
		}

	}

	public class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public String getPageTitle(int position) {
			Category category = categoryList.get(position);
			return category.getName();
		}

		@Override
		public int getCount() {
			return categoryList.size();
		}

		/**
		 * Each page gets its category, the series detail under the INTENT_FROM key, the caller
		 * name under INTENT_TITLE, and the current BIG_STYLE.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new BrandCarAllPicListFragment();
			Bundle data = new Bundle();
			data.putSerializable(ConstantUtil.INTENT_INFO1, categoryList.get(position));
			data.putSerializable(ConstantUtil.INTENT_FROM, brandModDetail);
			if (frompager.equals("BrandCarFragmentActivity")) {
				data.putSerializable(ConstantUtil.INTENT_INFO3, car);
			}
			data.putString(ConstantUtil.INTENT_TITLE, frompager);
			data.putBoolean(ConstantUtil.INTENT_INFO4, BIG_STYLE);
			fragment.setArguments(data);
			return fragment;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the closing transition, the reverse of the one set in onCreate.
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}
}
