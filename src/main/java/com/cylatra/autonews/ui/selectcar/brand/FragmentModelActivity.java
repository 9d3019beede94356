/*
 * Shows one car series in a three-tab pager. The BrandModel taken from the launching intent under
 * INTENT_INFO1 sets the title and is passed to each tab fragment under the same key. Tab titles
 * come from barTitleArray, whose order must match the cases in getItem. A floating button opens
 * BrandContrastActivity, pagerToPince switches to the last tab, and custom slide transitions run
 * on entry and on back.
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.ui.base.BaseFragmentActivity;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.view.BounceBackViewPager;
import com.cylatra.autonews.view.fab.FloatButton;
import com.cylatra.autonews.view.slidingtab.SlidingTabLayout;

/**
 * 品牌对应的车系展示
 */
public class FragmentModelActivity extends BaseFragmentActivity {

    private MyPagerAdapter adapter;
    private SlidingTabLayout tabs;
    private BounceBackViewPager pager;
    /**
     * Tab titles in page order; the array's length is the page count.
     */
    private int[] barTitleArray = {R.string.text_cxxx,
            R.string.text_xwzx, R.string.text_pckb};
    private BrandModel brandModel;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the entry animation; onBackPressed sets the matching exit pair.
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
        setContentView(R.layout.fragment_brandmodel_activity_menu_above);
        initUI();
    }

    /**
     * initUI and init Instance
     */
    private void initUI() {
        // Needs intent extras holding a BrandModel; without them this line or the title call below
        // throws before any tab is built.
        brandModel = (BrandModel) getIntent().getExtras().getSerializable(ConstantUtil.INTENT_INFO1);
        initTitleBarWithStringBtn(brandModel.getName(), null);
        initTabPager();
        // btn_pk and mContext are fields of the base activity.
        btn_pk = (FloatButton) findViewById(R.id.btn_pk);
        btn_pk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, BrandContrastActivity.class));
            }
        });
    }

    private void initTabPager() {
        pager = (BounceBackViewPager) findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        // Tabs use tab_indicator_brand with its text1 view for the title, are spread evenly, and
        // use yellow for the selected indicator and text.
        tabs.setCustomTabView(R.layout.tab_indicator_brand, android.R.id.text1);
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.tabbar_yellow_text));
        tabs.setTextColor(getResources().getColor(R.color.tabbar_title_text));
        tabs.setTextColorSelect(getResources().getColor(R.color.tabbar_yellow_text));
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(pager);
        pager.setCurrentItem(0);
    }

    /**
     * FragmentStatePagerAdapter creates each tab's fragment on demand through getItem and may
     * destroy off-screen ones while keeping their saved state.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public String getPageTitle(int position) {
            return getString(barTitleArray[position]);
        }

        @Override
        public int getCount() {
            return barTitleArray.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each case gives its fragment its own Bundle holding the same BrandModel; the pager
            // never asks for positions above 2 because getCount returns 3.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new BrandModelDetialFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(ConstantUtil.INTENT_INFO1, brandModel);
                    fragment.setArguments(bundle);
                    break;
                case 1:
                    fragment = new BrandModelNewsFragment();
                    Bundle newsBundle = new Bundle();
                    newsBundle.putSerializable(ConstantUtil.INTENT_INFO1, brandModel);
                    fragment.setArguments(newsBundle);
                    break;
                case 2:
                    fragment = new BrandModEvaluationFragment();
                    Bundle evaluationBundle = new Bundle();
                    evaluationBundle.putSerializable(ConstantUtil.INTENT_INFO1, brandModel);
                    fragment.setArguments(evaluationBundle);
                    break;
                default:
                    break;
            }
            return fragment;
        }
    }

    public void pagerToPince() {
        if (pager != null) {
            // After 300 ms, moves to page count minus one, which is index 2, the
            // BrandModEvaluationFragment tab.
            pager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                }
            }, 300);

        }
    }

    /**
     * Plays the reverse of the entry animation on leaving.
     */
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

}
