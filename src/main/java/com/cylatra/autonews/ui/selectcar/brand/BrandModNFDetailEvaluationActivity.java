/*
 * Shows one owner evaluation of a car model and the comments on it, and lets a logged-in user post
 * comments, reply and like. The flow runs in three steps. First, onCreate binds the views and
 * sends the detail request, using LOAD_DATA as both the loadType and the request code. Next,
 * networkCallBack parses the answer and caches it, or falls back to the cache when the request
 * fails. It then fills the header (text, HTML body in a WebView, score bar chart) and requests the
 * first comment page. Comment paging, posting (request 5) and likes (request 4) all come back
 * through the same networkCallBack switch, keyed by request code.
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.BrandBeanDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.CommentBean;
import com.cylatra.autonews.domain.CommentData;
import com.cylatra.autonews.domain.DataBean;
import com.cylatra.autonews.domain.NFEvaluation;
import com.cylatra.autonews.domain.NFEvaluationDetail;
import com.cylatra.autonews.domain.Param;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.account.AccountLoginActivity;
import com.cylatra.autonews.ui.adapter.CommentAdapter;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.DateUtil;
import com.cylatra.autonews.utils.StringUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.XLabels;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称 BrandModNFDetailEvaluationActivity
 */
public class BrandModNFDetailEvaluationActivity extends BaseNetWorkActivity {
    /**
     * LOG标记
     */
    public static final String TAG = BrandModNFDetailEvaluationActivity.class.getSimpleName();

    /**
     * 正在加载中
     */
    public static final int LOAD_DATA = 1;

    // 加载条数
    public static final int NUMBER_LOAD = 20;

    private Button sendbtn;
    private EditText comment = null;

    /**
     * Passed as the docId of a comment built locally after a post succeeds.
     */
    private int docId = 0;
    /**
     * Id of the comment being replied to, or 0 for a top-level comment; it is sent as parentId
     * when posting.
     */
    private int parentId = 0;
    private String name;

    /**
     * Set once a page comes back short; it stops scroll-triggered loading and removes the footer.
     */
    private boolean allLoad = false;
    private RelativeLayout tailView, headLayout;// 尾
    // 是否滑到最后一行
    private boolean mLastItemVisible = false;

    int[] locationZan = new int[2];
    /**
     * Overlay view that plays the floating animation over a comment's like button.
     */
    private View mFloatView;
    private ListView listView;// 非凡测试报告
    private TextView gmsj;// 购买时间
    private TextView model;// 型号
    private TextView cjjg;// 成交价
    private TextView yh;// 油耗
    private TextView ycfy;// 养车费用
    private TextView dqlc;// 当前里程
    private TextView nameTextView;// 用户姓名
    private TextView time;// 发表时间
    private TextView title;// 标题
    private ImageView icon;// 头像
    private WebView mWebView;
    private BarChart mChart;

    private CommentAdapter adapter;

    /**
     * Evaluation passed in through the intent; its comment id is the key for every request this
     * screen sends.
     */
    private NFEvaluation nfEvaluation;
    private NFEvaluationDetail nfevaluationDetail;

    /**
     * Fallback page used when the asset template cannot be read; it is overwritten by the template
     * when one loads.
     */
    private String htmlOfBody = "<!DOCTYPE html>"
            + "<html xmlns=\"http://www.w3.org/1999/xhtml\" id=\"htmltag\">"
            + "<head>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/>" + "</head>"
            + "<body id=\"body\" style=\" padding: 0 10px; background:#f4f5f7\" >"
            + "BODY" + "</body>" + "</html>";

    /**
     * Link tag template; the CSS#1 marker is replaced with each path in css.
     */
    private String styleLinkCSS = "<link rel=\"stylesheet\" href=\"<!--CSS#1-->\" type=\"text/css\" />";
    /**
     * Raw text of the asset named template, or null if reading it failed.
     */
    private String templete = null;

    /**
     * Stylesheet paths that setData turns into link tags in front of the template's HEAD#1 marker.
     */
    public ArrayList<String> css = new ArrayList<String>();
    /**
     * Score items for the bar chart, rebuilt on each detail response.
     */
    private ArrayList<Param> nfscore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the reverse transition in onBackPressed so opening and closing animate
        // symmetrically.
        overridePendingTransition(R.anim.open_next, R.anim.close_main);

        setContentView(R.layout.brandmodels_evaluation_nfdetail);
        PageName = ConstantUtil.DetailsZol;
        initUI();
        onAction();

        // Starts the detail request; the comment list is requested only after the detail arrives.
        initData(LOAD_DATA);
    }

    @SuppressLint({"InflateParams", "CutPasteId"})
    private void initUI() {
        initTitleBarWithStringBtn(getString(R.string.text_kbxq), null);
        // The right title button is used as a comment count label, filled in by setRightBtn, not
        // as an action.
        bar_right_btn.setEnabled(false);

        // Views and the adapter are bound only when the intent carries extras; onAction and
        // initData rely on them.
        if (getIntent().getExtras() != null) {
            nfEvaluation = (NFEvaluation) getIntent().getExtras().getSerializable(ConstantUtil.INTENT_INFO1);

            listView = (ListView) findViewById(R.id.charlistview);
            loadingView = (LoadingLayout) findViewById(R.id.loadingview);
            // Header and footer are attached here, before the adapter is set in the page-one
            // callback; the footer stays hidden until a page load starts.
            tailView = (RelativeLayout) View.inflate(this, R.layout.pull_down_foot, null);
            headLayout = (RelativeLayout) inflater.inflate(R.layout.brandmodels_detail_evaluation_nfhead, null);
            listView.addHeaderView(headLayout);
            listView.addFooterView(tailView);
            tailView.setVisibility(View.GONE);
            mChart = (BarChart) headLayout.findViewById(R.id.chart);
            icon = (ImageView) headLayout.findViewById(R.id.icon);
            mWebView = (WebView) headLayout.findViewById(R.id.comment);
            nameTextView = (TextView) headLayout.findViewById(R.id.name);
            title = (TextView) headLayout.findViewById(R.id.title);
            time = (TextView) headLayout.findViewById(R.id.time);
            model = (TextView) headLayout.findViewById(R.id.model);
            cjjg = (TextView) headLayout.findViewById(R.id.text_cjjg);
            gmsj = (TextView) headLayout.findViewById(R.id.text_gmsj);
            dqlc = (TextView) headLayout.findViewById(R.id.text_dqlc);
            yh = (TextView) headLayout.findViewById(R.id.text_yh);
            ycfy = (TextView) headLayout.findViewById(R.id.text_ycfy);

            mFloatView = findViewById(R.id.image_float);
            comment = (EditText) findViewById(R.id.comment);
            sendbtn = (Button) findViewById(R.id.btn_send);
            adapter = new CommentAdapter(this);
            // Wide viewport with overview mode fits the evaluation HTML to the screen width;
            // JavaScript stays off because the page is static text.
            WebSettings settings = mWebView.getSettings();
            settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。
            settings.setLoadWithOverviewMode(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setJavaScriptEnabled(false);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(true);
        }
    }

    private void onAction() {
        // Retry button on the error layout re-sends the detail request from scratch.
        loadingView.findViewById(R.id.click_to_load).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initData(LOAD_DATA);

            }
        });
        // Tapping the footer (shown as click-to-load after a failure) fetches the next page using
        // the current item count as offset.
        tailView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setListFooterLoading();
                initData(3);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling has stopped near the end, at least one
                // comment exists and no short page has arrived yet.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && mLastItemVisible
                        && adapter.getCount() > 0
                        && !allLoad) {
                    setListFooterLoading();
                    initData(3);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The near-end test leaves one row of slack for the footer; for example, total 23,
                // first 10 and visible 12 give 22 >= 22, so it is true.
                mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, so comment rows are shifted by one when looked up
                // in the adapter.
                if (position != 0) {
                    CommentBean ben = adapter.getItem(position - 1);
                    parentId = ben.id;
                    name = ben.nickname;
                    // Prefills "@nickname:" with the cursor at the end; the send handler uses this
                    // prefix to decide that the comment is a reply.
                    String text = "@" + name + ":";
                    comment.setText(text);
                    comment.setSelection(text.length());
                }
            }
        });
        sendbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a logged-in user the reply target is cleared and the login screen opens;
                // the typed text stays in the box.
                if (CacheUtil.getUser() == null) {
                    parentId = 0;
                    name = null;
                    Intent intent = new Intent(mContext, AccountLoginActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    try {
                        String text = comment.getText().toString();
                        // Empty input only shows a toast; nothing is sent.
                        if (TextUtils.isEmpty(text)) {
                            ToastUtil.showToastShort(R.string.msg_null);
                        } else {
                            // If the user edited away the "@name:" prefix, the post becomes
                            // top-level; otherwise the prefix is stripped, so "@x:hi" is sent as
                            // "hi" with the stored parentId.
                            String index = "@" + name + ":";
                            if (!text.startsWith(index)) {
                                parentId = 0;
                            } else {
                                text = text.substring(index.length());
                            }

                            HashMap<String, String> params = new HashMap<String, String>();
                            JSONObject obj = new JSONObject();
                            // Code 1211 posts a comment under the evaluation's comment id,
                            // authenticated by the cached user token.
                            obj.put("code", 1211);
                            obj.put("parentId", parentId);
                            obj.put("docId", nfEvaluation.getCommentId());
                            obj.put("content", text);
                            obj.put("token", CacheUtil.getUser().getToken());
                            // The request body is the JSON text placed under the single key info,
                            // the same shape used by every request here.
                            params.put("info", obj.toString());

                            // 显示进度对话框，并发送网络请求
                            requestPostAsyncRequest(5, getString(R.string.progress_upload), "https://app.carnews.example/v1.1/", params);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    private void initData(int loadType) {
        // 首次加载时显示进度
        if (loadType == LOAD_DATA) {
            // Only the initial detail load shows the full-screen progress; paging shows the footer
            // spinner instead.
            showNetProgress(listView);
        }
        // 发送网络请求
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("info", getJsonObject(loadType).toString());
        // The loadType doubles as the request code, which is what networkCallBack switches on.
        requestPostAsyncRequest(loadType, null, "http://app.carnews.example/v1.1/", params);
    }

    /**
     * 获取JsonObject
     */
    private JSONObject getJsonObject(int loadType) {
        // The result also serves as the cache key for the detail, so for LOAD_DATA it must depend
        // only on the comment id.
        JSONObject obj = new JSONObject();
        try {
            // LOAD_DATA asks for the evaluation detail; any other type asks for a comment page of
            // NUMBER_LOAD items.
            if (loadType == LOAD_DATA) {
                obj.put("code", "1322");
                obj.put("id", nfEvaluation.getCommentId());
            } else {
                obj.put("code", 1212);
                obj.put("docId", nfEvaluation.getCommentId());
                obj.put("len", NUMBER_LOAD);
                obj.put("ltime", 0);
                // Type 2 starts from offset 0; type 3 continues from the number of comments
                // already held. For example, after one full page the offset is 20.
                if (loadType == 2) {
                    obj.put("offset", 0);
                } else if (loadType == 3) {
                    obj.put("offset", adapter.getCount());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Fills the header from nfevaluationDetail, so it must run only after a successful parse in
     * networkCallBack.
     */
    private void setData() {
        GlobalApplication.getImageLoader().displayImage(nfevaluationDetail.getUserPhoto(), icon, GlobalApplication.getLoaderOptionsFace());
        nameTextView.setText(nfevaluationDetail.getUserName());

        // An empty or blank title hides the title row instead of showing an empty line.
        if (StringUtil.isNotBlank(nfevaluationDetail.getTitle())) {
            title.setText(nfevaluationDetail.getTitle());
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        model.setText(getString(R.string.text_chexing) + nfevaluationDetail.getModelName());
        // Publish and buy dates arrive in seconds; the 1000L factor converts them to milliseconds
        // in long arithmetic before building the Date.
        time.setText(getString(R.string.text_fbsj) + DateUtil.format(new Date(nfevaluationDetail.getPublicDate() * 1000L), "yyyy-MM-dd"));
        cjjg.setText(nfevaluationDetail.getTransactionPrice() + getString(R.string.text_wan));
        gmsj.setText(DateUtil.format(new Date(nfevaluationDetail.getBuyDate() * 1000L), "yyyy-MM-dd"));
        dqlc.setText(nfevaluationDetail.getCurrentMileage() + "km");
        yh.setText(nfevaluationDetail.getOilWear() + "L/100km");
        ycfy.setText(nfevaluationDetail.getMaintenanceCost() + getString(R.string.text_yy));

        // Loading the template also appends the asset stylesheet path to css, so the loop below
        // emits its link tag.
        initTemplete();
        StringBuffer sbStyle = new StringBuffer();
        for (String path : css) {
            sbStyle.append(styleLinkCSS.replace("<!--CSS#1-->", path)).append("\n");
        }
        if (!TextUtils.isEmpty(templete)) {
            htmlOfBody = templete;
            htmlOfBody.replace("<!--HEAD#1-->", sbStyle.toString());
            // With a single HEAD#1 marker the page becomes the text before it, then the link tags,
            // then the text after it; text past a second marker is dropped by the split.
            if (htmlOfBody.indexOf("<!--HEAD#1-->") != -1) {
                String[] value = htmlOfBody.split("<!--HEAD#1-->");
                if (value.length >= 2) {
                    sbStyle.append(value[1]);
                    htmlOfBody = value[0] + sbStyle.toString();
                }
            }
        }

        // The evaluation HTML from the server goes into the template's BODY#1 slot, and the page
        // is loaded with no base URL.
        htmlOfBody = htmlOfBody.replace("<!--BODY#1-->", nfevaluationDetail.getComment());
        mWebView.loadDataWithBaseURL(null, htmlOfBody, "text/html", "UTF-8", null);

        initChartData();
    }

    /**
     * Reads the whole asset in 1 KB chunks into memory and decodes it with the platform default
     * charset.
     */
    private void initTemplete() {
        try {
            byte[] buffer = new byte[1024];
            int n = 0;
            InputStream is = getAssets().open("template");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((n = is.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            templete = new String(bos.toByteArray());
            bos.close();
            is.close();
            // The stylesheet path is added only after the template was read, because any exception
            // above skips this line.
            css.add("file:///android_asset/style");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sleeps one second off the main thread, then posts message 0 to the handler.
     */
    private class CloseTime extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Only LOAD_DATA refreshes the comment list; every other code falls through without
            // effect.
            switch (msg.what) {
                case LOAD_DATA:
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The chart is display-only: touch, zoom, drag, legend and value labels are all off, and bars
     * grow upward over one second.
     */
    private void initChartData() {
        mChart.setDrawHorizontalGrid(true);
        mChart.setDrawValuesForWholeStack(false);
        mChart.setDrawValueAboveBar(false);
        mChart.setDrawYValues(false);
        mChart.setDrawBarShadow(false);
        mChart.setDescription("");
        mChart.setDrawVerticalGrid(false);
        mChart.setDrawGridBackground(false);
        mChart.setGridColor(getResources().getColor(R.color.brand_list_divider_color));
        mChart.setDrawLegend(false);
        mChart.setDrawBorder(false);
        mChart.setPinchZoom(false);
        mChart.setScaleEnabled(false);
        mChart.setDragEnabled(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setTouchEnabled(false);

        XLabels xl = mChart.getXLabels();
        xl.setCenterXLabelText(true);
        xl.setSpaceBetweenLabels(0);
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);

        // Five Y-axis labels are requested.
        mChart.getYLabels().setLabelCount(5);
        mChart.setData(getGenerateData());
        mChart.animateY(1000);
    }

    @SuppressLint("UseValueOf")
    private BarData getGenerateData() {
        ArrayList<BarEntry> nfYVals1 = new ArrayList<BarEntry>();
        ArrayList<String> xVals = new ArrayList<String>();

        int j = 0;
        for (Param param : nfscore) {
            // Score strings are parsed as doubles and truncated, so "4.8" plots as 4; a
            // non-numeric value throws NumberFormatException here.
            nfYVals1.add(new BarEntry(new Double(param.getValue()).intValue(), j));
            xVals.add(param.getName());
            j++;
        }

        BarDataSet nf = new BarDataSet(nfYVals1, null);
        nf.setColor(getResources().getColor(R.color.brand_progress_wypf));
        ArrayList<BarDataSet> sets = new ArrayList<BarDataSet>();
        sets.add(nf);
        return new BarData(xVals, sets);
    }

    /**
     * Shows the number of loaded comments, not a server total, on the title bar button, and hides
     * it when the list is empty.
     */
    private void setRightBtn() {
        if (adapter.getCount() > 0) {
            bar_right_btn.setText(adapter.getCount() + getString(R.string.text_ping));
            bar_right_btn.setVisibility(View.VISIBLE);
        } else {
            bar_right_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Removing the footer as well as hiding it means it can no longer be clicked or counted as a
     * list row.
     */
    private void hideListFooter() {
        tailView.setVisibility(View.GONE);
        listView.removeFooterView(tailView);
    }

    /**
     * Footer state while a page is loading: spinner visible, retry text hidden.
     */
    private void setListFooterLoading() {
        tailView.setVisibility(View.VISIBLE);
        tailView.findViewById(R.id.loding).setVisibility(View.VISIBLE);
        tailView.findViewById(R.id.clicktoload).setVisibility(View.GONE);
    }

    /**
     * Footer state after a failed page: retry text visible so a tap can try again.
     */
    private void resetListFooter() {
        tailView.setVisibility(View.VISIBLE);
        tailView.findViewById(R.id.loding).setVisibility(View.GONE);
        tailView.findViewById(R.id.clicktoload).setVisibility(View.VISIBLE);
    }

    /**
     * Called by the adapter's like listener with the row index and the tapped view.
     */
    public void commentZan(int index, final View view) {
        // The application-wide list of liked ids stops the same comment from being liked twice
        // while the app runs.
        if (!GlobalApplication.getyZanList().contains(adapter.getItem(index).id)) {
            GlobalApplication.getyZanList().add(adapter.getItem(index).id);
            new CloseTime().start();
            // The count and liked flag change locally at once; the LOAD_DATA message then redraws
            // the list without waiting for the server.
            adapter.getItem(index).zan = adapter.getItem(index).zan + 1;
            adapter.getItem(index).isZan = true;
            handler.sendEmptyMessage(LOAD_DATA);
            HashMap<String, String> params = new HashMap<String, String>();

            JSONObject obj = new JSONObject();
            try {
                // Code 1213 likes a comment by id; request code 4 only reports failures.
                obj.put("code", 1213);
                obj.put("id", adapter.getItem(index).id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("info", obj.toString());
            // 发送网络请求
            requestPostAsyncRequest(4, "", "http://app.carnews.example/v1.1/", params);

            int[] location = new int[2];
            view.getLocationOnScreen(location);

            // Moves the float view to the tapped view's screen position, 97 px higher. The cast
            // requires its layout params to be RelativeLayout ones.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFloatView.getLayoutParams();
            lp.leftMargin = location[0];
            lp.topMargin = location[1] - 97;
            mFloatView.setLayoutParams(lp);
            Animation ani = AnimationUtils.loadAnimation(GlobalApplication.mContext, R.anim.floating_enter);
            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hides the float view again once the animation ends so it does not cover the
                    // list.
                    mFloatView.setVisibility(View.GONE);

                }
            });
            mFloatView.setVisibility(View.VISIBLE);
            mFloatView.startAnimation(ani);
        }
    }

    @Override
    protected void networkCallBack(AsyncTaskMessage message) {
        switch (message.requestCode) {
            case LOAD_DATA:
                // The detail and score list are recreated on every response, so nothing from a
                // previous load carries over.
                nfevaluationDetail = new NFEvaluationDetail();
                nfscore = new ArrayList<Param>();
                // On a failed request, what is 0; a cached copy stored under the same request JSON
                // is then used as if the server had answered.
                if (message.what == 0) {
                    DataBean bean = BrandBeanDao.getInstance().getByUrl(
                            getJsonObject(LOAD_DATA).toString());
                    if (bean != null) {
                        message.result = bean.getJsonstr();
                        message.what = 1;
                    }
                }
                if (message.what == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(message.result);
                        // Any missing key or wrong type throws JSONException, which nulls the
                        // detail and shows the error background.
                        nfevaluationDetail.setBuyDate(jsonObject.getLong("buyDate"));
                        nfevaluationDetail.setCurrentMileage(jsonObject.getString("currentMileage"));
                        nfevaluationDetail.setMaintenanceCost(jsonObject.getString("maintenanceCost"));
                        nfevaluationDetail.setModelName(jsonObject.getString("modelName"));
                        nfevaluationDetail.setOilWear(jsonObject.getString("oilWear"));
                        nfevaluationDetail.setPublicDate(jsonObject.getLong("publicDate"));
                        nfevaluationDetail.setTitle(jsonObject.getString("title"));
                        nfevaluationDetail.setTransactionPrice(jsonObject.getString("transactionPrice"));
                        nfevaluationDetail.setUserId(jsonObject.getString("userId"));
                        nfevaluationDetail.setUserName(jsonObject.getString("userName"));
                        nfevaluationDetail.setUserPhoto(jsonObject.getString("userPhoto"));
                        nfevaluationDetail.setComment(jsonObject.getString("comment"));
                        // 将jsonArray 准化为bean
                        JSONArray jsonArray = jsonObject.getJSONArray("detailScore");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Param param = new Param();
                            param.setName(object.getString("comment"));
                            param.setValue(object.getString("value"));
                            nfscore.add(param);
                        }
                        nfevaluationDetail.setDetailScore(nfscore);
                        // Each successful parse replaces the cached copy for this request key and
                        // stamps it with the current time.
                        DataBean bean = new DataBean();
                        bean.setUrlPath(getJsonObject(LOAD_DATA).toString());
                        bean.setJsonstr(message.result);
                        bean.setDatetime(System.currentTimeMillis());
                        BrandBeanDao.getInstance().delete(getJsonObject(LOAD_DATA).toString());
                        BrandBeanDao.getInstance().save(bean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        nfevaluationDetail = null;
                        ToastUtil.showToastLong(getString(R.string.error_data));
                    }
                    if (nfevaluationDetail != null) {
                        // The first comment page is requested before the header is filled; this
                        // also happens when the detail came from the cache.
                        initData(2);
                        setData();
                        hideNetErrorBg(listView);
                    } else {
                        showNetErrorBg(listView);
                    }
                } else {
                    showNetErrorBg(listView);
                    ToastUtil.showToastShort(message.error);
                }
                break;

            case 2:
                // Parse failures on page one are dropped silently and leave the list as it was.
                if (message.what == 1) {
                    CommentData bean = null;
                    try {
                        JSONObject json = new JSONObject(message.result);
                        bean = new CommentData(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }

                    // The adapter is (re)attached here, so the list stays empty until this first
                    // page arrives.
                    adapter.setList(bean.list);
                    adapter.setOnZanClickListener(new CommentAdapter.OnZanClickListener() {

                        @Override
                        public void onClick(int position, View view) {
                            commentZan(position, view);
                        }
                    });
                    listView.setAdapter(adapter);
                    setRightBtn();
                    // Page one uses numFound to decide completeness; for example, numFound 7 is
                    // below 20, so loading stops and the footer is removed.
                    if (bean.numFound < NUMBER_LOAD) {
                        allLoad = true;
                        hideListFooter();
                    }
                }
                break;

            case 3:
                if (message.what == 1) {
                    CommentData bean = null;
                    try {
                        JSONObject json = new JSONObject(message.result);
                        bean = new CommentData(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        resetListFooter();
                        break;
                    }

                    // Later pages are appended; for example, offset 20 returning 12 items gives 32
                    // rows and, being short, ends paging.
                    adapter.list.addAll(bean.list);
                    adapter.notifyDataSetChanged();
                    setRightBtn();
                    if (bean.list.size() < NUMBER_LOAD) {
                        allLoad = true;
                        hideListFooter();
                    }
                } else {
                    // A network failure switches the footer to click-to-load instead of retrying
                    // on its own.
                    resetListFooter();
                }
                break;
            case 4:
                // Like results are only reported on failure; the local count was already raised
                // and is not rolled back.
                if (message.what != 1) {
                    ToastUtil.showToastLong(message.error);
                }
                break;
            case 5:
                if (message.what == 1) {
                    ToastUtil.showToastShort(R.string.comment_su);
                    CommentBean bean = null;
                    try {
                        JSONObject json = new JSONObject(message.result);
                        // The new comment is rebuilt from the current input box, so the reply
                        // prefix is checked again against the stored nickname.
                        String text =comment.getText().toString();
                        String index = "@" + this.name + ":";
                        String name = null;
                        if (text.startsWith(index)) {
                            // Takes the nickname between "@" and ":"; for "@x:" the length is 3,
                            // so substring(1, 2) gives "x".
                            name = text.substring(1, index.length() - 1);
                            text = text.substring(index.length());
                        }
                        // The server's returned id and time are combined with the cached user's
                        // nickname and face; the like count starts at 0.
                        bean = new CommentBean(json.getInt("id"), docId, CacheUtil.getUser()
                                .getNickname(), CacheUtil.getUser().getFace(),text, 0,
                                json.getInt("time"), name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (bean != null) {
                        // The posted comment goes to the top of the list, so the count label is
                        // refreshed too.
                        adapter.list.add(0, bean);
                        adapter.notifyDataSetChanged();
                        setRightBtn();
                    }
                    // The input is cleared after any successful post, even if the local item could
                    // not be built.
                    comment.setText(null);
                } else {
                    ToastUtil.showToastLong(message.error);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; the login result is not handled here, so the user has to tap send again
        // after logging in.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse of the opening transition set in onCreate.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

}
