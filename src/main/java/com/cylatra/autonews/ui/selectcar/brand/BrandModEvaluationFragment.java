/*
 * Shows a car series' rating page: a header with a summary comment, an expert-score bar chart and
 * a review count, above a paged list of user reviews. Request 1 fetches the summary. Only when
 * that summary has expert scores does it start request 2 for the first review page. Request 3
 * appends the next page when the user scrolls to the end or taps the footer. Every request body is
 * also the key for the local cache that backs failed summary and first-page requests. The loaded
 * state survives recreation through the saved bundle.
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.BrandBeanDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.BrandEvaluation;
import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.domain.DataBean;
import com.cylatra.autonews.domain.NFEvaluation;
import com.cylatra.autonews.domain.Param;
import com.cylatra.autonews.ui.adapter.NFDataAdapter;
import com.cylatra.autonews.ui.base.BaseNetWorkFragment;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.StringUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.XLabels;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车系口碑页面
 */
public class BrandModEvaluationFragment extends BaseNetWorkFragment {
    public static final String TAG = "BrandModEvaluationFragment";

    // 车系口碑接口
    private static final String Evaluation = "1320";
    // 车系口碑列表接口
    private static final String EvaluationLIST = "1321";

    /**
     * Per-category scores parsed from the summary, without the first entry of each server array
     * (that entry holds the total); exportscore is what the bar chart draws.
     */
    private ArrayList<Param> nfscore;
    private ArrayList<Param> exportscore;

    private RelativeLayout tailView;
    private ListView listView;
    private NFDataAdapter adapter;
    private RelativeLayout headLayout;
    private BarChart mChart;
    private LinearLayout morelayout;
    private LinearLayout nonfcomLayout;
    private TextView comment, nfcount;

    private BrandModel brandModel;
    private BrandEvaluation brandEvaluation;
    private ArrayList<NFEvaluation> nfEvaluations;

    /**
     * Page size sent as "len"; a response whose numFound is below it marks the list as fully
     * loaded.
     */
    private int len = 20;

    /**
     * allLoad stops automatic paging, mLastItemVisible is refreshed on every scroll event, and
     * isnull records an empty-data failure so a restored page shows the same kind of error
     * background.
     */
    private boolean allLoad = false, mLastItemVisible = false, isnull = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.brandmodels_detail_evaluation, container, false);
        PageName = ConstantUtil.SERIES_ZOL;
        initUI();
        onAction();

        // A fresh start fetches the summary; a recreated fragment rebuilds from the bundle
        // instead, which needs the views initUI has just bound.
        if (savedInstanceState == null) {
            initData(1);
        } else {
            restoreState(savedInstanceState);
        }
        return view;
    }

    @SuppressLint("InflateParams")
    private void initUI() {
        // Every request body carries this model's id, so the fragment needs this argument before
        // any load.
        brandModel = (BrandModel) getArguments().getSerializable(ConstantUtil.INTENT_INFO1);

        loadingView = (LoadingLayout) view.findViewById(R.id.loadingview);
        listView = (ListView) view.findViewById(R.id.charlistview);
        // The header is list position 0, so item clicks map position p to adapter index p - 1.
        headLayout = (RelativeLayout) inflater.inflate(R.layout.brandmodels_detail_evaluation_head, null);
        tailView = (RelativeLayout) View.inflate(getActivity(),
                R.layout.pull_down_foot, null);
        listView.addHeaderView(headLayout);
        listView.addFooterView(tailView);
        // The footer stays hidden until a page load starts.
        tailView.setVisibility(View.GONE);

        mChart = (BarChart) headLayout.findViewById(R.id.chart);
        comment = (TextView) headLayout.findViewById(R.id.comment);
        morelayout = (LinearLayout) headLayout.findViewById(R.id.layoutmore);
        nfcount = (TextView) headLayout.findViewById(R.id.nfcount);
        nonfcomLayout = (LinearLayout) headLayout.findViewById(R.id.layout1);

        // 设置数据
        adapter = new NFDataAdapter(mContext);
        listView.setAdapter(adapter);
    }

    private void onAction() {
        // The retry control on the loading view re-runs the whole summary request.
        loadingView.findViewById(R.id.click_to_load).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initData(1);
            }
        });
        // The footer is tappable after a failed next-page load (see resetListFooter) and retries
        // that page.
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
                // 自动分页加载
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible
                        && adapter.getCount() > 0 && !allLoad) {
                    // Automatic paging needs an idle list, the last row in view, at least one
                    // review already shown, and pages left to load.
                    setListFooterLoading();
                    initData(3);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount counts the header and footer. With a header, 20 reviews and a
                // footer (22 rows), firstVisibleItem 15 and visibleItemCount 6 give 21 >= 21, so
                // the flag is true once the last review row is on screen, even while the footer is
                // not.
                mLastItemVisible = ((totalItemCount > 0)
                        && (firstVisibleItem + visibleItemCount >= totalItemCount - 1));
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    Intent intent = new Intent();
                    // This reads the adapter field at click time, so it also works with the
                    // adapter that restoreState puts in place.
                    intent.putExtra(ConstantUtil.INTENT_INFO1, (NFEvaluation) adapter.getItem(position - 1));
                    intent.setClass(mContext, BrandModNFDetailEvaluationActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        morelayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Passes the parsed summary and the series model to the detail rating screen.
                intent.putExtra(ConstantUtil.INTENT_INFO1, brandEvaluation);
                intent.putExtra(ConstantUtil.INTENT_INFO2, brandModel);
                intent.setClass(mContext, BrandModDetailEvaluationActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Builds the "info" body and, unchanged, the cache key. Code 1 gives {code 1320, id}. Code 2
     * adds code 1321, len 20, ltime 0 and offset 0. Code 3 uses the current review count as
     * offset, so with 20 reviews shown it asks for offset 20. A JSONException only logs, and the
     * object returned holds whatever was put before it.
     */
    private JSONObject getJsonObject(int requestCode) {
        JSONObject jsonObject = new JSONObject();
        try {

            if (requestCode == 1) {
                jsonObject.put("code", Evaluation);
            } else {
                jsonObject.put("code", EvaluationLIST);
                jsonObject.put("len", len);
                jsonObject.put("ltime", 0);

                if (requestCode == 2) {
                    jsonObject.put("offset", 0);
                } else if (requestCode == 3) {
                    jsonObject.put("offset", adapter.getCount());
                }
            }
            jsonObject.put("id", brandModel.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void initData(int requestCode) {
        if (requestCode == 1) {
            // Only the summary load shows the full-page progress view; page loads use the footer
            // spinner.
            showNetProgress(listView);
        }
        // A next page still on its way is not asked for again.
        if (requestCode == 3 && isRunning(3)) {
            return;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("info", getJsonObject(requestCode).toString());
        requestPostAsyncRequest(requestCode, "http://app.autonews.example/v1.1/", map);
    }

    @Override
    public void onSaveInstanceState(Bundle saveBundle) {
        // Saves the adapter's review list, or an empty list when there is none, under keys that
        // restoreState reads back.
        if (adapter != null && adapter.evaluations != null && adapter.evaluations.size() != 0)
            saveBundle.putSerializable("nfEvaluations", adapter.evaluations);
        else
            saveBundle.putSerializable("nfEvaluations", new ArrayList<NFEvaluation>());
        saveBundle.putBoolean("allLoad", allLoad);
        saveBundle.putBoolean("isnull", isnull);
        saveBundle.putSerializable("brandModel", brandModel);
        saveBundle.putSerializable("brandEvaluation", brandEvaluation);
        saveBundle.putSerializable("nfscore", nfscore);
        saveBundle.putSerializable("exportscore", exportscore);
        super.onSaveInstanceState(saveBundle);
    }

    /**
     * Restores the fields written by onSaveInstanceState. Without expert scores it shows the error
     * background, in its empty-data form when isnull was saved. Otherwise it redraws the header
     * and puts in a new adapter filled with the saved reviews; the listeners read the adapter
     * field, so they follow the new instance.
     */
    @SuppressWarnings("unchecked")
    private void restoreState(Bundle savedInstanceState) {
        brandModel = (BrandModel) savedInstanceState.getSerializable("brandModel");
        brandEvaluation = (BrandEvaluation) savedInstanceState.getSerializable("brandEvaluation");
        nfscore = (ArrayList<Param>) savedInstanceState.getSerializable("nfscore");
        exportscore = (ArrayList<Param>) savedInstanceState.getSerializable("exportscore");
        nfEvaluations = (ArrayList<NFEvaluation>) savedInstanceState.getSerializable("nfEvaluations");
        allLoad = savedInstanceState.getBoolean("allLoad");
        isnull = savedInstanceState.getBoolean("isnull");

        if (brandEvaluation == null || brandEvaluation.getExpertScore() == null
                || brandEvaluation.getExpertScore().size() <= 0) {
            if (isnull) {
                showNetErrorBg(listView, true);
            } else {
                showNetErrorBg(listView);
            }
        } else {
            setData();
            adapter = new NFDataAdapter(mContext);
            adapter.setNFEvaluation(nfEvaluations);
            listView.setAdapter(adapter);
            if (allLoad) {
                // All pages were loaded before recreation, so the footer is dropped to keep paging
                // from being offered again.
                listView.removeFooterView(tailView);
            }
            setNFlayout();
            hideNetErrorBg(listView);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mChart is null until onCreateView runs. Becoming visible replays the one-second Y
        // animation, and becoming hidden cancels any pending long press on the chart.
        if (mChart != null && isVisibleToUser) {
            mChart.animateY(1000);
        } else if (mChart != null && !isVisibleToUser) {
            mChart.cancelLongPress();
        }
    }

    private void setData() {
        // Comments of 35 characters or more get "..." appended. A 40-character comment shows as
        // the text_mgs prefix, the comment, then "...", while a 20-character one gets no ellipsis.
        if (StringUtil.isNotBlank(brandEvaluation.getComment()) && brandEvaluation.getComment().length() >= 35) {
            comment.setText(mContext.getString(R.string.text_mgs) + brandEvaluation.getComment() + "...");
        } else {
            comment.setText(mContext.getString(R.string.text_mgs) + brandEvaluation.getComment());
        }
        initChartData();
    }

    /**
     * Sets up a static chart: touch, drag, zoom and legend off, horizontal grid only, and no value
     * labels on the bars.
     */
    private void initChartData() {

        mChart.setDrawHorizontalGrid(true);
        mChart.setDrawValuesForWholeStack(false);
        mChart.setDrawValueAboveBar(false);
        mChart.setDrawYValues(false);
        mChart.setDrawBarShadow(false);
        mChart.setDescription("");

        mChart.setDrawVerticalGrid(false);
        mChart.setDrawGridBackground(true);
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

        // The Y axis shows five labels.
        mChart.getYLabels().setLabelCount(5);

        // 设置数据
        mChart.setData(getGenerateData());
        // 动画
        mChart.animateY(1000);
    }

    /**
     * Turns each expert category into one bar, with x index i and the parsed value truncated to an
     * int. A value of "8.7" draws a bar of height 8, labelled with the category name. exportscore
     * must be filled first, by a summary response or by restoreState.
     */
    @SuppressLint("UseValueOf")
    private BarData getGenerateData() {

        // y轴的数据
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        // x轴的数据
        ArrayList<String> xVals = new ArrayList<String>();

        int i = 0;
        for (Param param : exportscore) {
            yVals1.add(new BarEntry(new Double(param.getValue()).intValue(), i));
            xVals.add(param.getName());
            i++;
        }

        // The data set gets no label because the legend is turned off.
        BarDataSet barDataSet1 = new BarDataSet(yVals1, null);
        barDataSet1.setColor(getActivity().getResources().getColor(R.color.brand_circle_finish));

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(barDataSet1);

        return new BarData(xVals, dataSets);
    }

    /**
     * Removes the footer from the list as well as hiding it; this is used once all pages are
     * loaded, on an empty next page, and when the first page fails.
     */
    private void hideListFooter() {
        tailView.setVisibility(View.GONE);
        listView.removeFooterView(tailView);
    }

    /**
     * Footer state while a page loads: spinner shown, tap-to-load text hidden.
     */
    private void setListFooterLoading() {
        tailView.setVisibility(View.VISIBLE);
        tailView.findViewById(R.id.loding).setVisibility(View.VISIBLE);
        tailView.findViewById(R.id.clicktoload).setVisibility(View.GONE);
    }

    /**
     * Footer state after a failed next page: the tap-to-load text is shown and the spinner hidden,
     * so the footer click listener can retry.
     */
    private void resetListFooter() {
        tailView.setVisibility(View.VISIBLE);
        tailView.findViewById(R.id.loding).setVisibility(View.GONE);
        tailView.findViewById(R.id.clicktoload).setVisibility(View.VISIBLE);
    }

    /**
     * With no reviews the "no reviews" block is shown. Otherwise the header shows replaycount
     * followed by the text_p string; a replaycount of 57 shows 57 and that suffix.
     */
    private void setNFlayout() {
        if (adapter == null || adapter.getCount() == 0) {
            nonfcomLayout.setVisibility(View.VISIBLE);
        } else {
            nfcount.setText(brandEvaluation.getReplaycount() + mContext.getString(R.string.text_p));
            nonfcomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * No per-request setup is done here; initData shows the progress view for the summary.
     */
    @Override
    protected void onPreExecute(int requestCode) {
    }

    /**
     * message.what is 1 when message.result holds a response body. Request 1 fills the header, and
     * requests 2 and 3 fill or extend the review list.
     */
    @Override
    protected void networkCallBack(AsyncTaskMessage message) {
        if (message.requestCode == 1) {
            // Fresh containers on every summary response keep a reload from mixing its scores with
            // earlier ones.
            brandEvaluation = new BrandEvaluation();
            nfscore = new ArrayList<Param>();
            exportscore = new ArrayList<Param>();

            if (message.what == 0) {
                // On a failed summary request, a cached body saved under the same request key is
                // used, and the code goes on as if it had succeeded.
                DataBean databean = BrandBeanDao.getInstance().getByUrl(getJsonObject(1).toString());
                if (databean != null) {
                    message.result = databean.getJsonstr();
                    message.what = 1;
                }
            }

            if (message.what == 1) {
                try {
                    JSONObject jsonObject = new JSONObject(message.result);
                    brandEvaluation.setComment(jsonObject.getString("comment"));
                    brandEvaluation.setReplaycount(jsonObject.getInt("replaycount"));
                    JSONObject nfobject = jsonObject.getJSONObject("nfScore");
                    JSONObject exobject = jsonObject.getJSONObject("expertScore");
                    JSONArray jsonArray = nfobject.getJSONArray("detailScore");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        // The first detailScore entry is the overall score. With entries [{value
                        // "8.5"}, {name "A", value "9"}], the total becomes "8.5" and one Param
                        // ("A", "9") is added.
                        if (i == 0) {
                            brandEvaluation.setNftotalScore(object.getString("value"));
                        } else {
                            Param param = new Param();
                            param.setName(object.getString("name"));
                            param.setValue(object.getString("value"));
                            nfscore.add(param);
                        }
                    }
                    jsonArray = exobject.getJSONArray("detailScore");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        if (i == 0) {
                            brandEvaluation.setExtotalScore(object.getString("value"));
                        } else {
                            Param param = new Param();
                            param.setName(object.getString("name"));
                            param.setValue(object.getString("value"));
                            exportscore.add(param);
                        }
                    }
                    brandEvaluation.setNfScore(nfscore);
                    brandEvaluation.setExpertScore(exportscore);

                    // 存储数据
                    DataBean databean = new DataBean();
                    databean.setUrlPath(getJsonObject(1).toString());
                    databean.setJsonstr(message.result);
                    databean.setDatetime(System.currentTimeMillis());
                    BrandBeanDao.getInstance().delete(getJsonObject(1).toString());
                    BrandBeanDao.getInstance().save(databean);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parsing stops at the first bad field, and the check below still decides from
                    // whatever was set.
                    ToastUtil.showToastLong(getActivity().getString(R.string.error_data));
                }

                if (brandEvaluation != null && brandEvaluation.getExpertScore() != null
                        && brandEvaluation.getExpertScore().size() > 0) {
                    // The review list is only requested once the summary has expert scores;
                    // otherwise the page stays on the error background.
                    initData(2);
                    setData();
                    hideNetErrorBg(listView);
                } else {
                    showNetErrorBg(listView);
                }
            } else if (!StringUtil.isEmpty(message.error) && !"get data failed".equals(message.error)) {
                showNetErrorBg(listView);
                ToastUtil.showToastShort(message.error);
            } else {
                showNetErrorBg(listView, true);
                isnull = true;
            }
        } else if (message.requestCode == 2 || message.requestCode == 3) {
            // Each list response is parsed into a new list, which either replaces (request 2) or
            // extends (request 3) the adapter's reviews.
            nfEvaluations = new ArrayList<NFEvaluation>();

            // Only the first page falls back to the cache, because its key always uses offset 0;
            // next-page keys change with the review count.
            if (message.what == 0 && message.requestCode == 2) {
                DataBean databean = BrandBeanDao.getInstance().getByUrl(getJsonObject(2).toString());
                if (databean != null) {
                    message.result = databean.getJsonstr();
                    message.what = 1;
                }
            }

            if (message.what == 1) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(message.result);
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        NFEvaluation evaluation = new NFEvaluation();
                        evaluation.setCommentId(object.getString("commentId"));
                        evaluation.setCover(object.getString("cover"));
                        evaluation.setDate(object.getLong("date"));
                        evaluation.setScore(object.getString("score"));
                        evaluation.setTitle(object.getString("title"));
                        nfEvaluations.add(evaluation);
                    }

                    if (message.requestCode == 2) {
                        // 存储数据
                        DataBean databean = new DataBean();
                        databean.setUrlPath(getJsonObject(2).toString());
                        databean.setJsonstr(message.result);
                        databean.setDatetime(System.currentTimeMillis());
                        BrandBeanDao.getInstance().delete(getJsonObject(2).toString());
                        BrandBeanDao.getInstance().save(databean);

                        // The first page replaces the adapter contents, so a reload does not
                        // duplicate reviews.
                        adapter.setNFEvaluation(nfEvaluations);
                        adapter.notifyDataSetChanged();
                        setNFlayout();

                        // With numFound 12 and len 20, no further page is requested and the footer
                        // is removed.
                        if (jsonObject.getInt("numFound") < len) {
                            // 已经全部加载
                            allLoad = true;
                            hideListFooter();
                        }
                    } else {
                        // An empty next page removes the footer but leaves allLoad unchanged.
                        if (nfEvaluations.size() > 0) {
                            adapter.addNFEvaluation(nfEvaluations);
                            adapter.notifyDataSetChanged();
                            setNFlayout();

                            if (jsonObject.getInt("numFound") < len) {
                                // 已经全部加载
                                allLoad = true;
                                hideListFooter();
                            }
                        } else {
                            hideListFooter();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed list body is only logged; the adapter and footer stay as they
                    // were.
                    e.printStackTrace();
                }
            } else {
                // On a failed list request, a failed next page switches the footer to
                // tap-to-retry, while a failed first page removes it and leaves the "no reviews"
                // block showing if the list is empty.
                setNFlayout();
                if (message.requestCode == 3) {
                    resetListFooter();
                } else if (message.requestCode == 2) {
                    hideListFooter();
                }
            }
        }
    }
}
