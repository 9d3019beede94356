/*
 * Shows a paged news list for one car series, taken from the fragment arguments as a BrandModel,
 * and keeps it in step with the server. Every load goes through requestPostAsyncRequest with
 * request code 1 (first load), 2 (pull-to-refresh) or 3 (next page), and all results come back in
 * networkCallBack. Codes 1 and 2 replace the list and cache the raw JSON in BrandBeanDao, falling
 * back to that cache when the request fails. Code 3 appends to the list. The footer view and the
 * allLoad flag track whether more pages remain, and mHandler shows a top banner counting new items
 * after a refresh. onCreateView must run initUI first, because every later step uses the views and
 * adapter it creates.
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.BrandBeanDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.domain.DataBean;
import com.cylatra.autonews.domain.NewsData;
import com.cylatra.autonews.domain.NewsItem;
import com.cylatra.autonews.ui.adapter.NewsListAdapter;
import com.cylatra.autonews.ui.base.BaseNetWorkFragment;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.cylatra.autonews.view.pulltorefresh.PullToRefreshBase;
import com.cylatra.autonews.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车系资讯
 *
 */
public class BrandModelNewsFragment extends BaseNetWorkFragment {

    /**
     * Starts as the adapter's backing list; after each response it holds only the page just
     * received.
     */
    private ArrayList<NewsItem> newsItems;
    private List<View> views;
    private RelativeLayout tailView;
    private BrandModel model;
    private TextView mUpdatePrompt;

    /**
     * Message codes handled by mHandler; a show schedules a dismiss.
     */
    private final int MSG_DISMISS_PROMPT = 1;
    private final int MSG_SHOW_PROMPT = 2;
    /**
     * Page size sent as "len" in each request and compared with numFound and page size to detect
     * the last page.
     */
    private int len = 20;
    private NewsListAdapter adapter = null;
    private PullToRefreshListView listView = null;
    /**
     * Set once a response shows no further pages; it stops next-page loads, and a pull-to-refresh
     * clears it.
     */
    private boolean allLoad = false;
    /**
     * Id of the top item just before a pull-to-refresh, used to count how many items the refresh
     * added above it.
     */
    private int mLastPos = 0;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Runs up to 2 seconds after being scheduled, so it checks that the fragment is
                // still attached before loading the animation.
                case MSG_DISMISS_PROMPT:
                    if (getActivity() != null) {
                        Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.top_prompt_out);
                        ani.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The prompt is hidden only when the out-animation ends, so the
                                // slide-out stays visible.
                                mUpdatePrompt.setVisibility(View.GONE);
                            }
                        });
                        mUpdatePrompt.startAnimation(ani);
                    }
                    break;
                case MSG_SHOW_PROMPT:
                    // Zero new items shows nothing; with 3 new items the string resource is
                    // formatted with 3.
                    if (msg.arg1 > 0) {
                        String text = String.format(getActivity().getString(R.string.prompt_update_items), msg.arg1);
                        mUpdatePrompt.setText(text);
                        //显示消息显示条
                        mUpdatePrompt.setVisibility(View.VISIBLE);
                        mUpdatePrompt.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.top_prompt_in));
                        // Any pending dismiss is dropped so that repeated refreshes restart the
                        // 2-second timer instead of hiding the new banner early.
                        mHandler.removeMessages(MSG_DISMISS_PROMPT);
                        mHandler.sendEmptyMessageDelayed(MSG_DISMISS_PROMPT, 2000);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_channel, container, false);
        PageName = ConstantUtil.SERIES_NEWS;
        initUI();
        onAction();
        // A fresh start fetches from the network; a recreated fragment rebuilds the list and
        // allLoad from the bundle with no request.
        if (savedInstanceState == null)
            initData();
        else
            restoreState(savedInstanceState);
        return view;
    }

    @Override
    protected void networkCallBack(AsyncTaskMessage message) {
        // 请求码 1: 首次加载, 2: 下拉刷新, 3: 加载更多
        switch (message.requestCode) {
            case 1:
            case 2:
                // 请求未成功时读取缓存
                if (message.what == 0) {
                    DataBean bean = BrandBeanDao.getInstance().getByUrl(getRequestData(1));
                    if (bean != null) {
                        message.result = bean.getJsonstr();
                        message.what = 1;
                    }
                }
                if (message.what == 1) {
                    NewsData newsData = null;
                    try {
                        newsData = new NewsData(message.result);
                        // 缓存化
                        DataBean bean = new DataBean();
                        bean.setUrlPath(getRequestData(1));
                        bean.setJsonstr(message.result);
                        bean.setDatetime(System.currentTimeMillis());
                        BrandBeanDao.getInstance().delete(getRequestData(1));
                        BrandBeanDao.getInstance().save(bean);
                    } catch (JSONException e) {
                        // A parse error raises a toast only on the first load; a failed refresh
                        // stays silent.
                        if (message.requestCode == 1) {
                            e.printStackTrace();
                            ToastUtil.showToastLong(getActivity().getString(R.string.error_data));
                        }
                    }
                    if (newsData != null) {
                        // Fewer total results than one page means nothing more to fetch, e.g.
                        // numFound 12 with len 20; the footer is removed.
                        if (newsData.data.numFound < len) {
                            allLoad = true;
                            listView.getRefreshableView().removeFooterView(tailView);
                        }
                        newsItems = newsData.data.newsList;
                        adapter.setNewList(newsItems);
                        adapter.notifyDataSetChanged();
                        if (adapter.getCount() <= 0) {
                            // An empty first load shows the error background with its flag set to
                            // true, while an empty refresh hides it.
                            if (message.requestCode == 1) {
                                showNetErrorBg(views, true);
                            } else {
                                hideNetErrorBg(views);
                            }
                        } else {
                            hideNetErrorBg(views);
                        }
                        // 提示更新数量
                        if (2 == message.requestCode && newsData != null && newsData.data != null) {
                            int count = 0;
                            for (NewsItem bean : newsData.data.newsList) {
                                if (bean.id == mLastPos) {
                                    break;
                                }
                                count++;
                            }
                            Message msg = mHandler.obtainMessage(MSG_SHOW_PROMPT);
                            msg.arg1 = count;
                            // Only the newest count is shown, because a queued older prompt is
                            // removed first.
                            mHandler.removeMessages(MSG_SHOW_PROMPT);
                            msg.sendToTarget();
                        }
                    } else {
                        if (message.requestCode == 1) {
                            showNetErrorBg(views, false);
                        }
                    }
                    // Called on success and on failure alike, so the pull-to-refresh indicator
                    // always stops.
                    listView.onRefreshComplete();
                } else {
                    if (message.requestCode == 1) {
                        showNetErrorBg(views, false);
                        ToastUtil.showToastShort(message.error);
                    }
                    listView.onRefreshComplete();
                }
                break;
            // Next page: the items are appended to the adapter, and a failed request switches the
            // footer to its tap-to-retry state.
            case 3:
                if (message.what == 1) {
                    // 对获取的数据进行操作
                    NewsData newsData = null;
                    try {
                        newsData = new NewsData(message.result);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                    if (newsData != null) {
                        newsItems = newsData.data.newsList;
                        // The last page is detected by a low total or by a short page, e.g. 7
                        // items returned when len is 20.
                        if (newsData.data.numFound < len || newsItems.size() < len) {
                            listView.getRefreshableView().removeFooterView(tailView);
                            allLoad = true;
                        }
                        adapter.addNewList(newsItems);
                        adapter.notifyDataSetChanged();
                        hideListFooter();
                    }
                } else {
                    resetListFooter();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPreExecute(int requestCode) {
    }

    private void initUI() {
        // Holds the views that showNetProgress and the error-background calls switch, here only
        // the list.
        views = new ArrayList<View>();
        mUpdatePrompt = (TextView) view.findViewById(R.id.text_prompt);
        model = (BrandModel) getArguments().getSerializable(ConstantUtil.INTENT_INFO1);
        tailView = (RelativeLayout) View.inflate(getActivity(), R.layout.pull_down_foot, null);
        loadingView = (LoadingLayout) view.findViewById(R.id.loadingview);
        listView = (PullToRefreshListView) view.findViewById(R.id.listview);
        newsItems = new ArrayList<NewsItem>();
        adapter = new NewsListAdapter(getActivity(), newsItems);
        // The footer is added before the adapter is set, which older ListView versions require,
        // and then hidden until a page load is needed.
        listView.getRefreshableView().addFooterView(tailView);
        hideListFooter();
        listView.getRefreshableView().setAdapter(adapter);
        views.add(listView);
    }

    private void onAction() {
        loadingView.findViewById(R.id.click_to_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        // Each refresh removes the footer before adding it, so exactly one footer exists even if a
        // last page removed it, and records the current top id.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                allLoad = false;
                listView.getRefreshableView().removeFooterView(tailView);
                listView.getRefreshableView().addFooterView(tailView);
                NewsItem bean = adapter.getItem(0);
                if (null != bean) {
                    mLastPos = bean.id;
                }
                getRefreshData();
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The next page is fetched only while more pages remain; otherwise a toast says
                // the end is reached.
                if (!allLoad) {
                    getRefreshDataFoot();
                    setListFooterLoading();
                } else {
                    ToastUtil.showToastShort(getActivity().getString(R.string.last_item_show));
                }
            }
        });
        // Tapping the footer retries the next-page load after a failure.
        tailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setListFooterLoading();
                getRefreshDataFoot();
            }
        });
    }
    /**
     * Builds the cache key for a request code; since codes 1 and 2 yield the same JSON with offset
     * 0, they share one cache entry.
     */
    private String getRequestData(int requestcode) {
        return "http://app.carnews.example/v1.1/" + "?info=" + getJsonObject(requestcode).toString();
    }

    /**
     * Builds the request body; code 3 uses the adapter count as offset, so with 40 items shown the
     * next page starts at 40.
     */
    private JSONObject getJsonObject(int requestcode) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", 1317);
            obj.put("id", model.getId());
            obj.put("len", len);
            obj.put("ltime", 0);
            // 首次加载和下拉刷新从头开始
            if (requestcode == 1
                    || requestcode == 2)
                obj.put("offset", 0);
            else
                obj.put("offset", adapter.getCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
    // 数据请求
    /**
     * 获取主列表数据
     */
    private void initData() {
        showNetProgress(views);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("info", getJsonObject(1).toString());
        requestPostAsyncRequest(1, "http://app.carnews.example/v1.1/", params);
    }

    /**
     * 获取下拉刷新数据
     */
    private void getRefreshData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("info", getJsonObject(2).toString());
        requestPostAsyncRequest(2, "http://app.carnews.example/v1.1/", params);
    }

    /**
     * 获取更多数据
     */
    private void getRefreshDataFoot() {
        // A next page still on its way is not asked for again.
        if (isRunning(3)) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("info", getJsonObject(3).toString());
        requestPostAsyncRequest(3, "http://app.carnews.example/v1.1/", params);
    }

    /**
     * 恢复存储变量
     *
     * @param savedInstanceState
     */
    @SuppressWarnings("unchecked")
    private void restoreState(Bundle savedInstanceState) {
        allLoad = savedInstanceState.getBoolean("allLoad");
        ArrayList<NewsItem> data = (ArrayList<NewsItem>) savedInstanceState.getSerializable("list");
        adapter = new NewsListAdapter(getActivity(), data);
        listView.setAdapter(adapter);
        if (allLoad)
            listView.getRefreshableView().removeFooterView(tailView);
        if (adapter.getCount() == 0)
            showNetErrorBg(views);
    }

    /**
     * An empty list is stored when there is nothing to save, so the saved "list" key always holds
     * a list.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onSaveInstanceState(Bundle saveBundle) {
        if (adapter == null || adapter.newsList == null || adapter.newsList.size() == 0)
            saveBundle.putSerializable("list", new ArrayList<NewsItem>());
        else {
            ArrayList<NewsItem> list = (ArrayList<NewsItem>) adapter.newsList;
            saveBundle.putSerializable("list", list);
        }
        saveBundle.putBoolean("allLoad", allLoad);
        super.onSaveInstanceState(saveBundle);
    }

    /**
     * Three footer states: hidden, showing its loading indicator, or showing click-to-load.
     */
    private void hideListFooter() {
        tailView.setVisibility(View.GONE);
    }

    private void setListFooterLoading() {
        tailView.setVisibility(View.VISIBLE);
        tailView.findViewById(R.id.loding).setVisibility(View.VISIBLE);
        tailView.findViewById(R.id.clicktoload).setVisibility(View.GONE);
    }

    private void resetListFooter() {
        tailView.setVisibility(View.VISIBLE);
        tailView.findViewById(R.id.loding).setVisibility(View.GONE);
        tailView.findViewById(R.id.clicktoload).setVisibility(View.VISIBLE);
    }
}
