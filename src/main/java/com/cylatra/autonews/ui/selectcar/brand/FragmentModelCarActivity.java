/*
 * Shows one car in a two-tab pager. It reads a Car under INTENT_INFO1 and a BrandModDetail under
 * INTENT_INFO2 from the launching intent, and the detail's name becomes the title. The first tab
 * gets only the car's id; the second gets both objects plus a fixed string under INTENT_TITLE. A
 * floating button opens BrandContrastActivity, and custom slide transitions run on entry and on
 * back.
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.BrandModDetail;
import com.cylatra.autonews.domain.Car;
import com.cylatra.autonews.ui.base.BaseFragmentActivity;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.view.BounceBackViewPager;
import com.cylatra.autonews.view.fab.FloatButton;
import com.cylatra.autonews.view.slidingtab.SlidingTabLayout;

/**
 * 车系对应的车展示
 */
@Deprecated
public class FragmentModelCarActivity extends BaseFragmentActivity {

    private MyPagerAdapter adapter;
    private SlidingTabLayout tabs;
    private Car car;
    private BrandModDetail brandModDetail;
    private BounceBackViewPager pager;
    /**
     * Tab titles in page order; the array's length is the page count and the offscreen limit.
     */
    private int[] barTitleArray = {R.string.text_cspz,
            R.string.text_bj};

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
        setContentView(R.layout.fragment_brandmodel_activity_menu_above);
        initUI();
    }

    /**
     * initUI and init Instance
     */
    private void initUI() {
        // Both extras must be present: the detail's name is read at once, and the car's id is read
        // when the first tab is built.
        car = (Car) getIntent().getExtras().getSerializable(ConstantUtil.INTENT_INFO1);
        brandModDetail = (BrandModDetail) getIntent().getExtras().getSerializable(ConstantUtil.INTENT_INFO2);
        initTitleBarWithStringBtn(brandModDetail.getName(), null);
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
        // An offscreen limit of 2 with only two pages keeps both tab fragments alive while the
        // user switches between them.
        pager.setOffscreenPageLimit(barTitleArray.length);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setCustomTabView(R.layout.tab_indicator_brand, android.R.id.text1);
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.tabbar_yellow_text));
        tabs.setTextColor(getResources().getColor(R.color.tabbar_title_text));
        tabs.setTextColorSelect(getResources().getColor(R.color.tabbar_yellow_text));
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(pager);
        pager.setCurrentItem(0);
    }

    /**
     * Creates the two tab fragments on demand; barTitleArray sets both their count and their
     * titles.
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
            // Positions above 1 are never requested, because getCount returns 2.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new BrandCarParamFragment();
                    Bundle bundle = new Bundle();
                    // The parameter tab receives only the car's id string.
                    bundle.putString(ConstantUtil.INTENT_INFO1, car.getId());
                    fragment.setArguments(bundle);
                    break;
                case 1:
                    fragment = new BrandModelquotationFragment();
                    Bundle quotationBundle = new Bundle();
                    // The quotation tab receives both objects and the fixed title string.
                    quotationBundle.putSerializable(ConstantUtil.INTENT_INFO1, car);
                    quotationBundle.putSerializable(ConstantUtil.INTENT_INFO2, brandModDetail);
                    quotationBundle.putString(ConstantUtil.INTENT_TITLE, "BrandCarFragmentActivity");
                    fragment.setArguments(quotationBundle);
                    break;
                default:
                    break;
            }
            return fragment;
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
