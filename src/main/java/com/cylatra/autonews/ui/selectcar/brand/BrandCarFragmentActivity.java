/*
 * Shows one car trim's detail screen: brand, name and price, three circular gauges, a cover flow
 * of the model's trims, and a sticky-header list of spec parameters. initData builds a JSON key
 * for the current car and either reuses a parsed Carbase from the in-memory map or posts a
 * request. networkCallBack parses the reply (or a copy stored in BrandBeanDao), stores it and
 * hands it to setData, which fills the views. Scrolling the outer view slides and fades the header
 * layers, and stopState snaps them and sets mCanClick, which gates the trim picker and the
 * parameter-group picker. The compare button adds or removes the trim in CarDao and also posts the
 * change when a user token exists.
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.BrandBeanDao;
import com.cylatra.autonews.db.CarDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.BrandModDetail;
import com.cylatra.autonews.domain.Car;
import com.cylatra.autonews.domain.Carbase;
import com.cylatra.autonews.domain.Category;
import com.cylatra.autonews.domain.DataBean;
import com.cylatra.autonews.domain.Param;
import com.cylatra.autonews.domain.ParamListBean;
import com.cylatra.autonews.ui.adapter.CarParamBaseAdapter;
import com.cylatra.autonews.ui.adapter.FancyCoverFlowSampleAdapter;
import com.cylatra.autonews.ui.base.BaseNetWorkFragmentActivity;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.utils.BitMapUtils;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.DeviceUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.cylatra.autonews.view.WheelViewCarPopWindows;
import com.cylatra.autonews.view.brand.BrandCircleProgress;
import com.cylatra.autonews.view.fab.FloatButton;
import com.cylatra.autonews.view.fancycoverflow.FancyCoverFlow;
import com.cylatra.autonews.view.observablescrollview.FriendlyObservableScrollView;
import com.cylatra.autonews.view.observablescrollview.ObservableScrollViewCallbacks;
import com.cylatra.autonews.view.observablescrollview.ScrollState;
import com.cylatra.autonews.view.stickylistheaders.ExpandableStickyListHeadersListView;
import com.cylatra.autonews.view.stickylistheaders.StickyListHeadersListView;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as loadingView, btn_pk, handler and mContext, and the request and progress helpers,
 * are not declared here and come from BaseNetWorkFragmentActivity; responses to
 * requestPostAsyncRequest arrive in networkCallBack, keyed by the request code passed in.
 */
public class BrandCarFragmentActivity extends BaseNetWorkFragmentActivity {
    public static final String TAG = BrandCarFragmentActivity.class
            .getSimpleName();
    private BrandCircleProgress oilProgress;
    private BrandCircleProgress speedprProgress;
    private BrandCircleProgress gearboxProgress;
    private ExpandableStickyListHeadersListView listView;
    private CarParamBaseAdapter paramBaseAdapter;
    /**
     * Parsed data of the trim on screen; stays null until the first successful networkCallBack,
     * and the header-click, pager-click and param-wheel handlers dereference it.
     */
    private Carbase mcarbase;
    private BrandModDetail brandModDetail;
    /**
     * Parsed trims keyed by the getRequestData string; entries are only added in networkCallBack,
     * right after mcarbase is assigned, so a hit in initData implies mcarbase is already non-null.
     */
    private HashMap<String, Carbase> catcHashMap;
    private TextView name;
    private TextView brand;
    private TextView privace;
    private FancyCoverFlow pager;
    private View mLayoutName;
    private View mLayoutCarInfo;
    private View mLayoutSub;
    /**
     * The views handed to the base class's progress and error helpers, so they are hidden or
     * covered together while loading or after a failure.
     */
    private List<View> views;
    private ImageView mNameBg;
    /**
     * Scroll thresholds in pixels: the name bar stops following the scroll at mTitleH, the
     * car-info layer at mBrandH and the sub layer at mSubScoll, where the outer view also locks.
     */
    private int mTitleH;
    private int mBrandH;
    private int mSubScoll;
    /**
     * Set only by stopState: true once the outer view has scrolled at least mTitleH. It enables
     * the trim and param pickers, and while it is true pager selections no longer reload data.
     */
    private boolean mCanClick;
    private TextView text_duibi;
    private LinearLayout btn_duibi;
    private LinearLayout btn_xunjia;
    private ImageView img_duibi;
    /**
     * The trim whose data is shown; replaced by the trim-picker dismissal and by pager selection,
     * and read by getRequestData every time it builds a key.
     */
    private Car car;
    private View mArrow;
    private FriendlyObservableScrollView containerLayout;
    private FancyCoverFlowSampleAdapter coverFlowAdapter;
    /**
     * Starting position in brandModDetail's car list, used for both the pager selection and the
     * trim wheel's initial position.
     */
    private int index;
    private ArrayList<String> carStrings;
    private WheelViewCarPopWindows carPopWindows;
    private WheelViewCarPopWindows paramPopWindows;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the reverse transition in onBackPressed so the screen slides in and out
        // symmetrically.
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
        setContentView(R.layout.brandmodelcar_detail);
        PageName = ConstantUtil.MODELS_CONFIG;
        // Views and extras must be in place before onAction attaches listeners to them and before
        // initData reads car.
        initUI();
        onAction();
        initData(true);
    }

    private void initUI() {
        mTitleH = getResources().getDimensionPixelSize(R.dimen.dimens_226);
        mBrandH = getResources().getDimensionPixelSize(R.dimen.dimens_276);
        mSubScoll = getResources().getDimensionPixelSize(R.dimen.dimens_300);
        views = new ArrayList<View>();
        catcHashMap = new HashMap<String, Carbase>();
        // Assumes the intent carries extras; car, brandModDetail, index and carStrings all come
        // from them, and brandModDetail.getName() is used at once for the title.
        car = (Car) getIntent().getExtras().getSerializable(ConstantUtil.INTENT_INFO1);
        brandModDetail = (BrandModDetail) getIntent().getExtras()
                .getSerializable(ConstantUtil.INTENT_INFO2);
        index = getIntent().getExtras().getInt(ConstantUtil.INTENT_INFO3);
        carStrings = (ArrayList<String>) getIntent().getExtras()
                .getSerializable(ConstantUtil.INTENT_INFO4);
        initTitleBarWithStringBtn(brandModDetail.getName(), null);
        btn_duibi = (LinearLayout) findViewById(R.id.btn_duibi);
        text_duibi = (TextView) findViewById(R.id.textview_duibi);
        btn_xunjia = (LinearLayout) findViewById(R.id.btn_xunjia);
        img_duibi = (ImageView) findViewById(R.id.img_duibi);
        containerLayout = (FriendlyObservableScrollView) findViewById(R.id.pullscrollview);
        loadingView = (LoadingLayout) findViewById(R.id.loadingview);
        btn_pk = (FloatButton) findViewById(R.id.btn_pk);
        name = (TextView) findViewById(R.id.name);
        brand = (TextView) findViewById(R.id.brand);
        privace = (TextView) findViewById(R.id.price);
        pager = (FancyCoverFlow) findViewById(R.id.pager);
        mLayoutSub = findViewById(R.id.layout_sub);
        oilProgress = (BrandCircleProgress) findViewById(R.id.oil_layout);
        speedprProgress = (BrandCircleProgress) findViewById(R.id.speed_layout);
        gearboxProgress = (BrandCircleProgress) findViewById(R.id.gearbox_layout);
        listView = (ExpandableStickyListHeadersListView) findViewById(R.id.paramlistview);
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        // The param list is sized to the screen height minus a fixed dimension, so once the outer
        // view locks it fills the area below the pinned header and scrolls on its own.
        lp.height = DeviceUtil.SCREEN_HEIGHT
                - getResources().getDimensionPixelSize(R.dimen.dimens_230);
        listView.setLayoutParams(lp);
        paramBaseAdapter = new CarParamBaseAdapter(mContext);
        listView.setAdapter(paramBaseAdapter);
        mLayoutName = findViewById(R.id.layout_name);
        mNameBg = (ImageView) findViewById(R.id.image_bg);
        mLayoutCarInfo = findViewById(R.id.layout_car_info);
        mArrow = findViewById(R.id.arrow);
        // The name bar's background starts fully transparent; onScrollChanged fades it in as the
        // page scrolls up.
        ViewHelper.setAlpha(mNameBg, 0);
        name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // These five views are covered or restored together by the progress and error helpers.
        views.add(containerLayout);
        views.add(btn_pk);
        views.add(mLayoutCarInfo);
        views.add(mLayoutName);
        views.add(mLayoutSub);
        // The pager must exist before the trim popup is built, because that popup's dismiss
        // listener moves the pager's selection.
        setPagerData();
        initCarPopupWindow();
    }

    /**
     * Snaps the header layers to a consistent state after a scroll change or when the finger
     * lifts. For example, if mTitleH were 200 and scrollY 250, the name bar is pinned at -200, its
     * background is made opaque, the text turns white and the pickers become clickable.
     */
    private void stopState() {
        if (containerLayout.getScrollY() >= mTitleH) {
            ViewHelper.setTranslationY(mLayoutName, -mTitleH);
            ViewHelper.setAlpha(mNameBg, 1);
            name.setTextColor(Color.parseColor("#ffffff"));
            mCanClick = true;
        } else {
            mCanClick = false;
        }
        if (containerLayout.getScrollY() >= mBrandH) {
            setCricleVisible(false);
            ViewHelper.setTranslationY(mLayoutCarInfo, -mBrandH);
            // While the car-info layer is collapsed, tapping it scrolls the outer view back to the
            // top and the param list back to its first row; below mBrandH the listener is cleared
            // again.
            mLayoutCarInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    containerLayout.scrollVerticallyTo(0);
                    listView.setSelection(0);
                }
            });
        } else {
            mLayoutCarInfo.setOnClickListener(null);
            setCricleVisible(true);
        }
        // Past mSubScoll the outer view is clamped back to exactly mSubScoll, so it never rests
        // beyond the point where the sub layer is pinned.
        if (containerLayout.getScrollY() >= mSubScoll) {
            ViewHelper.setTranslationY(mLayoutSub, -mSubScoll);
            containerLayout.scrollVerticallyTo(mSubScoll);
        }
        // Only at the very top are all layers returned to their resting positions and the name bar
        // to black on a transparent background.
        if (containerLayout.getScrollY() == 0) {
            ViewHelper.setTranslationY(mLayoutName, 0);
            ViewHelper.setAlpha(mNameBg, 0);
            name.setTextColor(Color.parseColor("#000000"));
            ViewHelper.setTranslationY(mLayoutCarInfo, 0);
            ViewHelper.setTranslationY(mLayoutSub, 0);
        }
    }

    private void setPagerData() {
        // Unselected trims are drawn at 40% opacity, without colour and at 90% scale, with no
        // spacing or rotation. The action distance of Integer.MAX_VALUE applies the effect to
        // every item, not just to those near the centre.
        coverFlowAdapter = new FancyCoverFlowSampleAdapter(mContext,
                brandModDetail.getCarList());
        pager.setUnselectedAlpha(0.4f);
        pager.setUnselectedSaturation(0.0f);
        pager.setUnselectedScale(0.9f);
        pager.setSpacing(DeviceUtil.dip2px(0));
        pager.setMaxRotation(0);
        pager.setScaleDownGravity(0.4f);
        pager.setActionDistance(Integer.MAX_VALUE);
        pager.setCallbackDuringFling(false);
        pager.setAdapter(coverFlowAdapter);
        pager.setSelection(index);
    }

    private void initCarPopupWindow() {
        // The wheel lists carStrings and starts at index, so its positions line up with
        // brandModDetail.getCarList().
        carPopWindows = new WheelViewCarPopWindows(mContext, carStrings, index,
                0);
        carPopWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on any dismissal, even if the selection did not change; in that case
                // initData finds the cached Carbase with the same id and does nothing. The popup
                // only opens while mCanClick is true, and while it stays true the pager's
                // selection listener ignores the setSelection below, so the reload happens here.
                car = brandModDetail.getCarList().get(
                        carPopWindows.getAdapter().getP());
                if (pager != null) {
                    pager.setSelection(carPopWindows.getAdapter().getP());
                }
                // false keeps the content visible and uses the progress_loading message instead of
                // the full-screen progress.
                initData(false);
            }
        });
    }

    private void initParamPopupWindow() {
        // Rebuilt by setData for each trim that has params, so the wheel lists the current trim's
        // group names from parmStrings.
        paramPopWindows = new WheelViewCarPopWindows(mContext,
                mcarbase.parmStrings, 0, 1);
        paramPopWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                String name = paramPopWindows.getAdapter().getParamName();
                // parampositionHashMap gives the flat list index of the group's first param; with
                // groups A (3 params) and B (2 params), choosing B jumps to row 3.
                listView.setSelection(mcarbase.parampositionHashMap.get(name));
            }
        });
    }

    /**
     * The labels and colours follow whether CarDao already holds this trim; the btn_duibi handler
     * sets the same two states directly after toggling it.
     */
    private void setDuibiBtn() {
        if (CarDao.getInstance().getByCarId(car.getId()) != null) {
            text_duibi.setText(getString(R.string.text_qxdb));
            text_duibi.setTextColor(getResources().getColor(
                    R.color.tabbar_gray_text));
            img_duibi.setBackgroundResource(R.drawable.img_pk_little_press);
        } else {
            text_duibi.setText(getString(R.string.text_jrdb));
            text_duibi.setTextColor(getResources().getColor(
                    R.color.tabbar_yellow_text));
            img_duibi.setBackgroundResource(R.drawable.img_pk_little);
        }
    }

    private void setCircleProgress(Carbase carbase) {
        oilProgress.setParmText(carbase.getOilWear());
        gearboxProgress.setParmText(carbase.getGearBox());
        speedprProgress.setParmText(carbase.getRotateSpeed());
        oilProgress.setParamImg(R.drawable.img_oil);
        speedprProgress.setParamImg(R.drawable.img_rotate_speed);
        gearboxProgress.setParamImg(R.drawable.img_gearbox);
        oilProgress.getDonutProgress().setProgress(0);
        speedprProgress.getDonutProgress().setProgress(0);
        gearboxProgress.getDonutProgress().setProgress(0);
        // Each gauge is reset to 0 and then animated up to the same fixed 30 (3.0f * 10), whatever
        // the shown values are; only the texts differ per trim.
        oilProgress.incrementProgressTo((int) (3.0f * 10));
        speedprProgress.incrementProgressTo((int) (3.0f * 10));
        gearboxProgress.incrementProgressTo((int) (3.0f * 10));
    }

    @Override
    public void onResume() {
        // Re-reads CarDao on every resume so the compare button matches changes made while another
        // screen was on top, such as the one opened by btn_pk.
        setDuibiBtn();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    private void onAction() {
        containerLayout
                .setScrollViewCallbacks(new ObservableScrollViewCallbacks() {

                    @Override
                    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                        // Lifting the finger snaps the header layers even if no further scroll
                        // change arrives.
                        stopState();
                    }

                    @Override
                    public void onDownMotionEvent() {
                    }

                    @Override
                    public void onScrollChanged(int scrollY,
                            boolean firstScroll, boolean dragging) {

                        // Within the first mTitleH pixels the name bar moves up with the content
                        // while its background fades in and its text colour blends from black to
                        // white. For example, with mTitleH 200 and scrollY 20, the ratio is 0.1,
                        // so alpha is 0.1 and the text scales to 0.9.
                        if (scrollY <= mTitleH) {
                            ViewHelper.setTranslationY(mLayoutName, -scrollY);
                            float alph = Math.min(1,
                                    Math.max(0, (float) scrollY / mTitleH));
                            ViewHelper.setAlpha(mNameBg, alph);
                            name.setTextColor(BitMapUtils.changeColor(
                                    "#000000", "#ffffff", alph));
                            // The shrink is capped at 20%: once scrollY reaches a fifth of mTitleH
                            // the name stays at 0.8 scale.
                            float scale = 1f
                                    - Math.max(0, Math.min(0.2f,
                                            (float) scrollY / mTitleH));
                            ViewHelper.setPivotX(name,
                                    name.getMeasuredWidth() * 0.5f);
                            ViewHelper.setPivotY(name,
                                    name.getMeasuredHeight() * 0.5f);
                            ViewHelper.setScaleX(name, scale);
                            ViewHelper.setScaleY(name, scale);
                            // The arrow is shifted left by the width the name lost; for a
                            // 300-pixel-wide name at 0.8 scale, that is 60 pixels.
                            float sub = (1 - scale) * name.getMeasuredWidth();
                            ViewHelper.setTranslationX(mArrow, -sub);
                        }
                        if (scrollY <= mBrandH) {
                            ViewHelper.setTranslationY(mLayoutCarInfo, -scrollY);
                        }
                        if (scrollY <= mSubScoll) {
                            ViewHelper.setTranslationY(mLayoutSub, -scrollY);
                        }
                        // Once the outer view reaches mSubScoll, its scrolling is disabled so
                        // further drags move the param list instead; only the checks at the top
                        // and in the list listener turn it back on.
                        if (scrollY >= mSubScoll) {
                            containerLayout.disableScroll(true);
                            containerLayout.onInterceptTouchEvent(null);
                        }

                        if (scrollY == 0) {
                            containerLayout.disableScroll(false);
                        }

                        stopState();
                    }
                });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Settling on the first row hands scrolling back to the outer view.
                int firstVisibleItem = listView.getFirstVisiblePosition();
                if (scrollState == SCROLL_STATE_IDLE && firstVisibleItem == 0) {
                    containerLayout.disableScroll(false);
                }

            }

            // The previous first visible row, used to tell an upward scroll from a downward one.
            private int mLastVisibleItem = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                // Re-enables the outer view only when the list is moving up and reaches row 0; for
                // example, going from row 3 to row 0 re-enables it, but a downward scroll starting
                // at row 0 does not.
                if (mLastVisibleItem > firstVisibleItem) {
                    if (firstVisibleItem == 0) {
                        containerLayout.disableScroll(false);
                    }
                }

                mLastVisibleItem = firstVisibleItem;
            }
        });
        listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header,
                    int itemPosition, long headerId, boolean currentlySticky) {
                // Only the pinned header (the one whose item is the first visible row) opens the
                // picker, and only once the title bar is collapsed.
                if (mCanClick
                        && itemPosition == listView.getFirstVisiblePosition()) {
                    Param param = (Param) paramBaseAdapter
                            .getItem(itemPosition);
                    // Preselects the wheel at the group's index from poppositionHashMap so it
                    // opens on the group being viewed.
                    if (mcarbase.poppositionHashMap.containsKey(param
                            .getParamName())) {
                        paramPopWindows
                                .getAdapter()
                                .setP(mcarbase.poppositionHashMap.get(param
                                        .getParamName()));
                    }
                    if (paramPopWindows.isShowing()) {
                        paramPopWindows.dismiss();
                    } else {
                        paramPopWindows.showAsDropDown(header);
                    }
                }
            }
        });
        mLayoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trim picker opens from the name bar only when the bar is collapsed; a second
                // tap closes it.
                if (mCanClick) {
                    if (carPopWindows.isShowing()) {
                        carPopWindows.dismiss();
                    } else {
                        carPopWindows.showAsDropDown(mLayoutName);
                    }
                }
            }
        });
        btn_pk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,
                        BrandContrastActivity.class));
            }
        });
        pager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Swiping the pager reloads only while the header is expanded; the trim wheel's
                // position and grid are moved too, so the picker stays in step with the pager.
                if (!mCanClick) {
                    if (carPopWindows != null) {
                        carPopWindows.getAdapter().setP(position);
                        carPopWindows.getGridView().setSelection(position);
                    }
                    car = brandModDetail.getCarList().get(position);
                    initData(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        loadingView.findViewById(R.id.click_to_load).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry button reloads with the full-screen progress, as on first
                        // launch.
                        initData(true);
                    }
                });
        pager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Trims without picture categories open nothing.
                if (mcarbase.getCategoryList() == null
                        || mcarbase.getCategoryList().size() == 0) {
                    return;
                }
                Intent intent = new Intent(mContext,
                        BrandModelPicListActivity.class);
                intent.putExtra(ConstantUtil.INTENT_INFO1, brandModDetail);
                intent.putExtra(ConstantUtil.INTENT_INFO2, mcarbase.getCategoryList());
                intent.putExtra(ConstantUtil.INTENT_INFO3, mcarbase);
                intent.putExtra(ConstantUtil.INTENT_FROM, "BrandCarFragmentActivity");
                startActivity(intent);
            }
        });
        btn_duibi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is posted to the handler, so CarDao is checked when the runnable runs
                // and not at the moment of the tap.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (CarDao.getInstance().getByCarId(car.getId()) != null) {
                            deleteCareCars(car);
                            text_duibi.setText(getString(R.string.text_jrdb));
                            text_duibi.setTextColor(getResources().getColor(
                                    R.color.tabbar_yellow_text));
                            img_duibi
                                    .setBackgroundResource(R.drawable.img_pk_little);
                        } else {
                            addCareCars(car);
                            text_duibi.setText(getString(R.string.text_qxdb));
                            text_duibi
                                    .setTextColor(getResources().getColor(
                                            R.color.tabbar_gray_text));
                            img_duibi
                                    .setBackgroundResource(R.drawable.img_pk_little_press);
                        }
                        setDip(true);
                    }
                });

            }
        });
        btn_xunjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trim's dealer quotes, where each dealer is called or a test drive booked.
                Intent intent = new Intent(mContext, FragmentModelCarActivity.class);
                intent.putExtra(ConstantUtil.INTENT_INFO1, car);
                intent.putExtra(ConstantUtil.INTENT_INFO2, brandModDetail);
                startActivity(intent);
            }
        });
    }

    private void addCareCars(Car car) {
        // At or above DUIBICARS_COUNT stored trims, nothing is saved and a toast is shown; for
        // example, with a limit of 4 and 4 stored, a fifth is refused.
        if (CarDao.getInstance().getAll().size() >= ConstantUtil.DUIBICARS_COUNT) {
            ToastUtil.showToastLong(getString(R.string.text_zdjgck));
        } else {
            // Without a logged-in user or token, the trim is only stored locally.
            if (CacheUtil.getUser() == null
                    || CacheUtil.getUser().getToken() == null) {
                CarDao.getInstance().save(car);
            } else {
                JSONObject obj = new JSONObject();
                HashMap<String, String> params = new HashMap<String, String>();
                try {
                    obj.put("code", 2021);
                    obj.put("id", car.getId());
                    obj.put("token", CacheUtil.getUser().getToken());
                    params.put("info", obj.toString());
                    // Request code 2 is ignored by networkCallBack, so the local save below does
                    // not wait for the server and happens even if building the JSON fails.
                    requestPostAsyncRequest(2, null, "http://app.carsite.example/v1.1/", params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CarDao.getInstance().save(car);
            }
        }
    }

    private void setCricleVisible(boolean isvisible) {
        oilProgress.setVisible(isvisible);
        speedprProgress.setVisible(isvisible);
        gearboxProgress.setVisible(isvisible);
    }

    private void deleteCareCars(Car car) {
        // Mirrors addCareCars: the local row is always deleted, and the server is also told when a
        // token exists, under request code 2, whose reply is ignored.
        if (CacheUtil.getUser() == null
                || CacheUtil.getUser().getToken() == null) {
            CarDao.getInstance().deleteByCarId(car.getId());
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("code", 2022);
                obj.put("id", car.getId());
                obj.put("token", CacheUtil.getUser().getToken());
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("info", obj.toString());
                requestPostAsyncRequest(2, null, "http://app.carsite.example/v1.1/", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CarDao.getInstance().deleteByCarId(car.getId());
        }
    }

    private void initData(boolean isShowProgress) {
        // The same JSON string is the request body, the key of catcHashMap and the key of
        // BrandBeanDao, so all three refer to the trim in car at the time of the call.
        String canshu = getRequestData();
        if (catcHashMap.containsKey(canshu)) {
            // A cached trim is shown only if it differs from the current one by id; selecting the
            // trim already on screen changes nothing.
            if (!mcarbase.getId().equals(catcHashMap.get(canshu).getId())) {
                mcarbase = catcHashMap.get(canshu);
                setData(mcarbase);
            }
        } else {
            if (isShowProgress) {
                showNetProgress(views);
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("info", canshu);
            // The first argument is the request code that networkCallBack checks; passing null as
            // the message appears to rely on the full-screen progress shown above, while a reload
            // passes the progress_loading text.
            if (isShowProgress) {
                requestPostAsyncRequest(1, null,
                        "http://app.carsite.example/v1.1/", params);
            } else {
                requestPostAsyncRequest(1,
                        getString(R.string.progress_loading),
                        "http://app.carsite.example/v1.1/", params);
            }
        }
    }

    /**
     * Builds {"code": 1330, "id": car's id}; any JSONException is only logged, and the possibly
     * incomplete object is still returned.
     */
    private String getRequestData() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", 1330);
            obj.put("id", car.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private void setData(Carbase carbase) {
        brand.setText(carbase.getBrand());
        name.setText(carbase.getName());
        // The price line is the text_zdj label, then " :", then the factory price string.
        privace.setText(getString(R.string.text_zdj) + " :"
                + carbase.getFctPrice());

        setDuibiBtn();
        setCircleProgress(carbase);
        // Without params the list is emptied. The param wheel keeps the previous car's groups, but
        // it opens only from a list header, and an empty list has none.
        if (carbase.getParams() == null || carbase.getParams().size() == 0) {
            paramBaseAdapter.setParams(carbase.getParams());
            paramBaseAdapter.notifyDataSetChanged();
            return;
        }
        // The list is reset to its first row and the param wheel is rebuilt, so their positions
        // match the new trim's groups.
        paramBaseAdapter.setParams(carbase.getParams());
        paramBaseAdapter.notifyDataSetChanged();
        listView.setSelection(0);
        initParamPopupWindow();
    }

    @SuppressLint("UseSparseArrays")
    @Override
    protected void networkCallBack(AsyncTaskMessage message) {
        // 特殊处理
        if (message.requestCode == 2 || message.requestCode == 3) {
            return;
        }
        // Fresh collections for each callback, so every cached Carbase keeps its own lists and
        // maps.
        Carbase carbase = new Carbase();
        HashMap<String, Integer> poppositionHashMap = new HashMap<String, Integer>();
        HashMap<String, Integer> parampositionHashMap = new HashMap<String, Integer>();
        ArrayList<Category> categoryList = new ArrayList<Category>();
        List<ParamListBean> paramListBeans = new ArrayList<ParamListBean>();
        List<Param> params = new ArrayList<Param>();

        // 此处为查询数据库接口
        if (message.what == 0) {
            // When the request fails (what == 0), a copy saved earlier for the same key is parsed
            // instead and treated as a success.
            DataBean bean = BrandBeanDao.getInstance().getByUrl(
                    getRequestData());
            if (bean != null) {
                message.result = bean.getJsonstr();
                message.what = 1;
            }
        }

        if (message.what == 1) {// 此处为解析数据
            try {
                // brand, cover, fctPrice, id, logo, name and picCount are required: getString
                // throws if any is missing, and the whole reply is rejected. The other fields are
                // read only if present.
                JSONObject jsonObject = new JSONObject(message.result);
                carbase.setBrand(jsonObject.getString("brand"));
                carbase.setCover(jsonObject.getString("cover"));
                carbase.setFctPrice(jsonObject.getString("fctPrice"));
                if (jsonObject.has("minPrice")) {
                    carbase.setMinPrice(jsonObject.getString("minPrice"));
                }
                if (jsonObject.has("oilWear")) {
                    carbase.setOilWear(jsonObject.getString("oilWear"));
                }
                if (jsonObject.has("rotateSpeed")) {
                    carbase.setRotateSpeed(jsonObject
                            .getString("rotateSpeed"));
                }
                if (jsonObject.has("gearBox")) {
                    carbase.setGearBox(jsonObject.getString("gearBox"));
                }
                carbase.setId(jsonObject.getString("id"));
                carbase.setLogo(jsonObject.getString("logo"));
                carbase.setName(jsonObject.getString("name"));
                carbase.setPicCount(jsonObject.getString("picCount"));
                if (jsonObject.has("params")) {
                    JSONArray arrayJsonArray = jsonObject
                            .getJSONArray("params");
                    // The groups are flattened: each param records its group name and is appended
                    // to params. With groups A (3 params) and B (2 params), params is [A0, A1, A2,
                    // B0, B1], poppositionHashMap is {A: 0, B: 1} and parampositionHashMap is {A:
                    // 0, B: 3}.
                    for (int k = 0; k < arrayJsonArray.length(); k++) {
                        ParamListBean listBean = new ParamListBean();
                        JSONObject object = arrayJsonArray.getJSONObject(k);
                        listBean.setName(object.getString("name"));
                        carbase.parmStrings.add(object
                                .getString("name"));
                        JSONArray array = object
                                .getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            Param param = new Param();
                            param.setName(json.getString("name"));
                            param.setValue(json.getString("value"));
                            param.setParamName(object
                                    .getString("name"));
                            listBean.addParam(param);
                            params.add(param);
                            // Only the first param of a group adds entries, so a repeated group
                            // name keeps its first position.
                            if (!poppositionHashMap.containsKey(param
                                    .getParamName())) {
                                poppositionHashMap.put(param.getParamName(), k);
                            }
                            if (!parampositionHashMap.containsKey(param
                                    .getParamName())) {
                                parampositionHashMap.put(param.getParamName(),
                                        params.indexOf(param));
                            }
                        }
                        paramListBeans.add(listBean);
                    }
                }
                carbase.poppositionHashMap = poppositionHashMap;
                carbase.parampositionHashMap = parampositionHashMap;
                carbase.setParamListBeans(paramListBeans);
                carbase.setParams(params);
                if (jsonObject.has("categoryList")) {
                    JSONArray jsonArray = jsonObject
                            .getJSONArray("categoryList");
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject objects = jsonArray.getJSONObject(k);
                        Category category = new Category();
                        category.setId(objects.getString("id"));
                        category.setName(objects.getString("name"));
                        category.setCover(objects.getString("cover"));
                        categoryList.add(category);
                    }
                }
                carbase.setCategoryList(categoryList);
                // The raw reply is stored after a successful parse, replacing any earlier row for
                // the key (delete, then save). A reply read from the database is saved again with
                // a new timestamp.
                DataBean bean = new DataBean();
                bean.setUrlPath(getRequestData());
                bean.setJsonstr(message.result);
                bean.setDatetime(System.currentTimeMillis());
                BrandBeanDao.getInstance().delete(getRequestData());
                BrandBeanDao.getInstance().save(bean);

            } catch (JSONException e) {
                e.printStackTrace();
                // A null carbase marks a parse failure for the check below, so nothing partial
                // reaches mcarbase or the cache.
                carbase = null;
                ToastUtil.showToastLong(getString(R.string.error_data));
            }
            if (carbase != null) {
                mcarbase = carbase;
                // The first parse for a key is kept in memory; later replies for the same key
                // update mcarbase but not the map.
                if (!catcHashMap.containsKey(getRequestData())) {
                    catcHashMap.put(getRequestData(), carbase);
                }
                setData(mcarbase);
                hideNetErrorBg(views);
            } else {
                // 错误处理
                showNetErrorBg(views, false);
            }
        } else {
            // 错误处理
            showNetErrorBg(views, false);
            // No network reply and no stored copy: the error background is shown together with the
            // error text from the message.
            ToastUtil.showToastShort(message.error);
        }
    }
}
