/*
 * Shows the car models that match the filters passed in the launching intent, sorted by the chosen
 * tab, and loads them from the server twenty at a time. onCreate builds the views, wires the
 * listeners and asks for the first page. Tapping a sort tab flips that tab's check box, and the
 * box's change listener restarts the list through initData with a new sort code. Scrolling to the
 * end or tapping the footer asks for the next page through refreshData, which takes its offset
 * from the adapter's row count. Both requests post to one URL and return in networkCallBack, where
 * request code 1 replaces the rows and code 2 appends them.
 */
package com.cylatra.autonews.ui.selectcar.fast;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.ui.adapter.BrandModelAdaptor;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速选车车型列表
 */
public class BrandModelsFastActivity extends BaseNetWorkActivity {

    /**
     * Also handed to the adapter's constructor.
     */
    public static final String TAG = "BrandModelsFastActivity";

    private ListView listView;
    private LinearLayout realLayout, textlayout;

    //价格
    private TextView priceTextView;
    private CheckBox priceBox;
    private LinearLayout priceLayout;

    /*口碑*/
    private TextView praiseTextView;
    private CheckBox praiseBox;
    private LinearLayout praiselayout;

    /*上市时间*/
    private TextView markeTextView;
    private CheckBox markeyBox;
    private LinearLayout marketLayout;

    /*所选品牌*/
    private TextView brandnumTextView;
    /*所选车型*/
    private TextView carnumTextView;

    private BrandModelAdaptor modelAdaptor;
    private RelativeLayout tailView;
    /**
     * Holds the rows of the latest first page and is replaced on every request-1 reply.
     */
    private ArrayList<BrandModel> brandModels;

    /**
     * Sort codes sent as the "sort" field of every request; each is a distinct power of two.
     */
    private static final int INDEX_caditTime_UP = 1;//最新上市
    private static final int INDEX_caditTime_DOWN = 2;//最晚上市
    private static final int INDEX_PRICE_UP = 4;//价格升
    private static final int INDEX_PRICE_DOWN = 8;//价格降

    /**
     * Sort code of the list now on screen, so that later pages and retries keep the same order.
     */
    private int currentIndex = 0;
    /**
     * Page size sent as "len"; a reply holding fewer rows than this marks the list as fully
     * loaded.
     */
    private static final int len = 20;
    /**
     * Set when a short page arrives and cleared by initData; while true, reaching the end shows a
     * toast instead of loading.
     */
    private boolean allLoad = false;
    /**
     * Updated on every scroll callback and read only when scrolling stops.
     */
    private boolean mLastItemVisible = false;

    /**
     * 存放要展示的view
     */
    private List<View> views;

    /**
     * 点击了哪个
     */
    private int clickid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initUI checks the price box before onAction registers the change listener, so no request
        // fires there; the first page is asked for explicitly below, sorted by ascending price.
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
        setContentView(R.layout.brandmodelsfast);
        PageName = ConstantUtil.EXPRESS_LIST;
        initUI();
        onAction();
        initData(INDEX_PRICE_UP);
    }

    private void initUI() {
        initTitleBarWithImgBtn(getString(R.string.text_sxjg), null);
        views = new ArrayList<View>();
        loadingView = (LoadingLayout) findViewById(R.id.loadingview);
        realLayout = (LinearLayout) findViewById(R.id.relativelay);
        textlayout = (LinearLayout) findViewById(R.id.textlayout);
        // The footer is added to the list before setAdapter is called, which older Android
        // versions require.
        tailView = (RelativeLayout) View.inflate(mContext, R.layout.pull_down_foot, null);
        listView = (ListView) findViewById(R.id.listview);
        listView.addFooterView(tailView);
        //价格
        priceLayout = (LinearLayout) findViewById(R.id.pricelayout);
        priceBox = (CheckBox) findViewById(R.id.check_price);
        priceTextView = (TextView) findViewById(R.id.text_price);

        //口碑
        praiselayout = (LinearLayout) findViewById(R.id.praiselayout);
        praiseBox = (CheckBox) findViewById(R.id.check_praise);
        praiseTextView = (TextView) findViewById(R.id.text_praise);

        //上市时间
        marketLayout = (LinearLayout) findViewById(R.id.markeytimelayout);
        markeyBox = (CheckBox) findViewById(R.id.check_markeytime);
        markeTextView = (TextView) findViewById(R.id.text_markeytime);

        brandnumTextView = (TextView) findViewById(R.id.textbrandnum);
        carnumTextView = (TextView) findViewById(R.id.textcarnum);
        // Extras INTENT_INFO4 and INTENT_INFO5 are shown as the selected brand and model counts.
        brandnumTextView.setText(getIntent().getStringExtra(ConstantUtil.INTENT_INFO4));
        carnumTextView.setText(getIntent().getStringExtra(ConstantUtil.INTENT_INFO5));
        modelAdaptor = new BrandModelAdaptor(this, TAG);
        listView.setAdapter(modelAdaptor);

        // The starting state matches the first request: the price tab is highlighted and its box
        // is checked, which maps to code 4.
        clickid = R.id.pricelayout;
        priceTextView.setTextColor(getResources().getColor(R.color.tabbar_yellow_text));
        priceBox.setButtonDrawable(R.drawable.bg_checkbox_fastbrand);
        priceBox.setChecked(true);

        praiseTextView.setTextColor(getResources().getColor(R.color.brand_evaluationtotal_des));
        praiseBox.setButtonDrawable(R.drawable.img_check_gray);

        markeTextView.setTextColor(getResources().getColor(R.color.brand_evaluationtotal_des));
        markeyBox.setButtonDrawable(R.drawable.img_check_gray);

        // These three views are passed as a group to the base class's progress and error helpers.
        views.add(listView);
        views.add(realLayout);
        views.add(textlayout);
    }

    private String getRequestData(int index) {
        // Builds the first-page body: the filters from the intent extras, the sort code, offset
        // "0" and len 20. A JSONException is only printed, and whatever was put so far is
        // returned.
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", 1502);
            //价格
            obj.put("price", getIntent().getExtras().getString(ConstantUtil.INTENT_INFO1));
            //级别
            obj.put("level", getIntent().getExtras().getString(ConstantUtil.INTENT_INFO2));
            //国别
            obj.put("source", getIntent().getExtras().getString(ConstantUtil.INTENT_INFO3));
            //排量
            obj.put("displacement", getIntent().getExtras().getString(ConstantUtil.INTENT_INFO6));
            //变速箱
            obj.put("gearbox", getIntent().getExtras().getString(ConstantUtil.INTENT_INFO7));
            obj.put("sort", index);
            obj.put("offset", "0");
            obj.put("len", len);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private String getRefshData(int index) {
        // Same filters and sort as getRequestData, but the offset is the number of rows the
        // adapter already holds: with 40 rows loaded, the next request asks for 20 rows starting
        // at 40.
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", 1502);
            //价格
            obj.put("price", getIntent().getExtras().getString(ConstantUtil.INTENT_INFO1));
            //级别
            obj.put("level", getIntent().getExtras().getString(ConstantUtil.INTENT_INFO2));
            //国别
            obj.put("source", getIntent().getExtras().getString(ConstantUtil.INTENT_INFO3));
            //排量
            obj.put("displacement", getIntent().getExtras().getString(ConstantUtil.INTENT_INFO6));
            //变速箱
            obj.put("gearbox", getIntent().getExtras().getString(ConstantUtil.INTENT_INFO7));
            obj.put("sort", index);
            //列表长度
            obj.put("offset", modelAdaptor.getCount());
            obj.put("len", len);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }


    private void initData(int index) {
        // The full-screen progress shows only while the list is empty, so a re-sort leaves the
        // current rows visible until the reply arrives.
        if (modelAdaptor == null || modelAdaptor.getCount() <= 0) {
            showNetProgress(views);
        }
        currentIndex = index;
        allLoad = false;
        // Removing and then re-adding keeps exactly one footer attached, even after hideListFooter
        // detached it.
        listView.removeFooterView(tailView);
        listView.addFooterView(tailView);
        // A page of the order shown before, still on its way, is dropped.
        cancelSingle(2);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("info", getRequestData(index));
        // Request code 1 tells networkCallBack to treat the reply as a first page.
        requestPostAsyncRequest(1, null, "http://app.example/v1.1/", params);
    }

    /**
     * 刷新
     */
    private void refreshData(int index) {
        // A page asked for again before its reply drops the first request, so the page comes once.
        cancelSingle(2);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("info", getRefshData(index));
        // Request code 2 tells networkCallBack to append the reply to the rows already shown.
        requestPostAsyncRequest(2, null, "http://app.example/v1.1/", params);
    }

    private void onAction() {
        // The retry button on the loading view reloads the first page with the sort already in
        // use.
        loadingView.findViewById(R.id.click_to_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData(currentIndex);
            }
        });

        //排序
        priceLayout.setOnClickListener(onClickListener);
        praiselayout.setOnClickListener(onClickListener);
        marketLayout.setOnClickListener(onClickListener);

        priceBox.setOnCheckedChangeListener(changeListener);
        praiseBox.setOnCheckedChangeListener(changeListener);
        markeyBox.setOnCheckedChangeListener(changeListener);

        // After a failed page the footer shows its click-to-load state, so tapping it retries the
        // same page.
        tailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setListFooterLoading();
                refreshData(currentIndex);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // More rows load only once scrolling settles, not on every scroll callback.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (mLastItemVisible) {
                        if (!allLoad) {
                            setListFooterLoading();
                            refreshData(currentIndex);
                        } else {
                            ToastUtil.showToastShort(getResources().getString(
                                    R.string.last_item_show));
                        }
                    }
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
                // The counts include the footer row. With 20 models plus the footer,
                // totalItemCount is 21; if rows 12 to 20 are visible, 12 + 9 = 21 >= 20, so the
                // flag is true.
                mLastItemVisible = (totalItemCount > 0)
                        && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
    }

    /**
     * 点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Switching to another tab highlights it, greys the other two and flips its box;
            // tapping the current tab only flips its box. The flip itself starts the reload
            // through changeListener. The other boxes keep their checked state, so coming back to
            // a tab reverses its last direction. For example, a first tap on the launch-time tab
            // turns its box from unchecked to checked, which calls initData(1).
            switch (v.getId()) {
                case R.id.pricelayout:
                    if (clickid != R.id.pricelayout) {
                        clickid = R.id.pricelayout;
                        //设置文本颜色
                        priceTextView.setTextColor(getResources().getColor(R.color.tabbar_yellow_text));
                        //设置button颜色
                        priceBox.setButtonDrawable(R.drawable.bg_checkbox_fastbrand);

                        if (priceBox.isChecked()) {
                            priceBox.setChecked(false);
                        } else {
                            priceBox.setChecked(true);
                        }
                        praiseTextView.setTextColor(getResources().getColor(R.color.brand_evaluationtotal_des));
                        praiseBox.setButtonDrawable(R.drawable.img_check_gray);

                        markeTextView.setTextColor(getResources().getColor(R.color.brand_evaluationtotal_des));
                        markeyBox.setButtonDrawable(R.drawable.img_check_gray);
                    } else {

                        if (priceBox.isChecked()) {
                            priceBox.setChecked(false);
                        } else {
                            priceBox.setChecked(true);
                        }
                    }
                    break;
                case R.id.praiselayout:
                    if (clickid != R.id.praiselayout) {
                        clickid = R.id.praiselayout;
                        //设置文本颜色
                        praiseTextView.setTextColor(getResources().getColor(R.color.tabbar_yellow_text));
                        //设置button颜色
                        praiseBox.setButtonDrawable(R.drawable.bg_checkbox_fastbrand);

                        if (praiseBox.isChecked()) {
                            praiseBox.setChecked(false);
                        } else {
                            praiseBox.setChecked(true);
                        }
                        priceTextView.setTextColor(getResources().getColor(R.color.brand_evaluationtotal_des));
                        priceBox.setButtonDrawable(R.drawable.img_check_gray);

                        markeTextView.setTextColor(getResources().getColor(R.color.brand_evaluationtotal_des));
                        markeyBox.setButtonDrawable(R.drawable.img_check_gray);
                    } else {

                        if (praiseBox.isChecked()) {
                            praiseBox.setChecked(false);
                        } else {
                            praiseBox.setChecked(true);
                        }
                    }
                    break;
                case R.id.markeytimelayout:
                    if (clickid != R.id.markeytimelayout) {
                        clickid = R.id.markeytimelayout;
                        //设置文本颜色
                        markeTextView.setTextColor(getResources().getColor(R.color.tabbar_yellow_text));
                        //设置button颜色
                        markeyBox.setButtonDrawable(R.drawable.bg_checkbox_fastbrand);

                        if (markeyBox.isChecked()) {
                            markeyBox.setChecked(false);
                        } else {
                            markeyBox.setChecked(true);
                        }

                        priceTextView.setTextColor(getResources().getColor(R.color.brand_evaluationtotal_des));
                        priceBox.setButtonDrawable(R.drawable.img_check_gray);

                        praiseTextView.setTextColor(getResources().getColor(R.color.brand_evaluationtotal_des));
                        praiseBox.setButtonDrawable(R.drawable.img_check_gray);
                    } else {

                        if (markeyBox.isChecked()) {
                            markeyBox.setChecked(false);
                        } else {
                            markeyBox.setChecked(true);
                        }
                    }
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each flip restarts the list from offset 0: a checked box sends that tab's "up" code
            // and an unchecked box its "down" code.
            switch (buttonView.getId()) {
                case R.id.check_price:
                    if (isChecked) {
                        initData(INDEX_PRICE_UP);
                    } else {
                        initData(INDEX_PRICE_DOWN);
                    }
                    break;
                case R.id.check_praise:
                    if (isChecked) {
                        initData(INDEX_PRICE_UP);
                    } else {
                        initData(INDEX_PRICE_DOWN);
                    }

                    break;
                case R.id.check_markeytime:
                    if (isChecked) {
                        //最新上市
                        initData(INDEX_caditTime_UP);
                    } else {
                        //最晚上市
                        initData(INDEX_caditTime_DOWN);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 适配器中的Items
     */
    private void setInitData(List<BrandModel> brandModels) {
        // Replaces all rows and jumps back to the top, so a new sort starts at its first row.
        modelAdaptor.setModels(brandModels);
        modelAdaptor.notifyDataSetChanged();
        listView.setSelection(0);
    }

    /**
     * 刷新
     *
     * @param models
     */
    private void setrefrshData(List<BrandModel> models) {
        // Appends the page without moving the scroll position.
        modelAdaptor.addModels(models);
        modelAdaptor.notifyDataSetChanged();
    }

    private void hideListFooter() {
        // The footer is hidden and detached; initData attaches it again when the list restarts.
        tailView.setVisibility(View.GONE);
        listView.removeFooterView(tailView);
    }

    private void setListFooterLoading() {
        // Shows the spinner while a page is on its way.
        tailView.setVisibility(View.VISIBLE);
        tailView.findViewById(R.id.loding).setVisibility(View.VISIBLE);
        tailView.findViewById(R.id.clicktoload).setVisibility(View.GONE);
    }

    private void resetListFooter() {
        // Shows the click-to-load text, which is used after a page request fails.
        tailView.setVisibility(View.VISIBLE);
        tailView.findViewById(R.id.loding).setVisibility(View.GONE);
        tailView.findViewById(R.id.clicktoload).setVisibility(View.VISIBLE);
    }


    @Override
    protected void networkCallBack(AsyncTaskMessage message) {
        // A message.what of 1 is treated as a successful reply in both cases.
        switch (message.requestCode) {
            case 1:
                if (brandModels != null) {
                    brandModels.clear();
                }
                brandModels = new ArrayList<BrandModel>();
                // If parsing fails partway, the rows parsed before the error are still shown,
                // together with an error toast.
                if (message.what == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(message.result);
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject modelObject = jsonArray.getJSONObject(i);
                            BrandModel brandModel = new BrandModel(modelObject);
                            brandModels.add(brandModel);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToastLong(getString(R.string.error_data));
                    }

                    setInitData(brandModels);
                    // An empty first page uses the same error background as a failed request.
                    if (modelAdaptor.getCount() > 0) {
                        hideNetErrorBg(views);
                        // For example, 13 rows is fewer than 20, so paging stops and the footer
                        // goes away. Exactly 20 rows keep the footer, and the next page is asked
                        // for at offset 20.
                        if (brandModels.size() < len) {
                            allLoad = true;
                            hideListFooter();
                        }
                    } else {
                        showNetErrorBg(views, false);
                    }
                } else {
                    showNetErrorBg(views, false);
                    ToastUtil.showToastShort(message.error);
                }
                break;
            // A parse error here is only printed; any rows parsed so far are appended, and a short
            // count ends paging as usual.
            case 2:
                if (message.what == 1) {
                    List<BrandModel> models = new ArrayList<BrandModel>();
                    try {
                        JSONObject jsonObject = new JSONObject(message.result);
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject modelObject = jsonArray.getJSONObject(i);
                            BrandModel brandModel = new BrandModel(modelObject);
                            models.add(brandModel);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    setrefrshData(models);
                    if (models.size() < len) {
                        allLoad = true;
                        hideListFooter();
                    }
                } else {
                    // allLoad stays false, so a later scroll or a tap on the footer asks for the
                    // same page again.
                    resetListFooter();
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so that the closing animation pair replaces the default exit
        // transition.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }
}
