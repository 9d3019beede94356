/*
 * Lists the news items the user has stored locally and lets them open or delete one. The list is
 * reloaded from NewsStoreDao in onResume. A tap reads the bean tagged on the row's title view and
 * opens NewsDetailExActivity with that item's docId and cover. A long press records that bean and
 * its list position in fields, then shows a confirm dialog whose confirm button deletes the item
 * from the DAO and from the in-memory list. The list and the kkry image swap visibility, so the
 * image shows whenever no items remain.
 */
package com.cylatra.autonews.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.NewsStoreDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.NewStoreBean;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.ui.news.NewsDetailExActivity;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.DateUtil;
import com.cylatra.autonews.utils.MyLogUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.gitonway.lee.niftymodaldialogeffects.lib.EffectsUtils;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;

import java.util.Date;
import java.util.List;

/**
 * 
 * 我收藏的
 * 
 */

@SuppressLint("InflateParams")
public class MyStoreActivity extends BaseNetWorkActivity {

    private ListView mListView = null;
    private ImageView kkry = null;
    private Intent mIntent = null;
    private Effectstype type;
    private Dialog mDialog = null;
    private TextView mBtnConfirm = null, mBtnCancel = null;
    /**
     * Stored items loaded in onResume. The adapter and both click handlers index into this same
     * list, and the delete handler removes from it in place, so every change must be followed by
     * notifyDataSetChanged.
     */
    private List<NewStoreBean> infos = null;
    /**
     * Bean of the row last tapped or long-pressed, read from the tag set in getView; the delete
     * confirm uses its docId.
     */
    private NewStoreBean mStoreBean = null;
    private MyAdapter mAdapter = null;
    /**
     * Adapter position of the row last long-pressed. The confirm handler removes this index from
     * infos, so it must match the order the adapter shows.
     */
    private int indexOfClickItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
        setContentView(R.layout.collect);
        PageName = ConstantUtil.MyMarkPage;
        initTitleBarWithStringBtn(getString(R.string.news_behind_store), null);

        mListView = (ListView) findViewById(R.id.listview);
        kkry = (ImageView) findViewById(R.id.kkry);
        // One dialog is built here and reused for every delete prompt; delStoreDialog recreates it
        // only if it is null.
        mDialog = new AlertDialog.Builder(mContext).create();
    }

    /**
     * 删除收藏确认对话框
     */
    private void delStoreDialog() {
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(mContext).create();
        }
        // A fresh layout is inflated for each prompt, so the listeners below are bound to new
        // buttons every time and the shake effect targets the view actually shown.
        final RelativeLayout layout = (RelativeLayout) inflater.inflate(
                R.layout.dialog_alert_tips, null);
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                type = Effectstype.Shake;
                EffectsUtils.start(layout, type, 300);
            }
        });
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);
        // The content view is set after show() so it replaces the content the AlertDialog installs
        // when shown. The text and buttons are then looked up on the inflated layout.
        mDialog.getWindow().setContentView(layout);
        ((TextView) layout.findViewById(R.id.tv_content))
                .setText(getString(R.string.del_store));

        mBtnConfirm = (TextView) layout.findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Deletes the stored row by docId first, then mirrors the removal in memory so the
                // list updates without reloading from the DAO.
                NewsStoreDao.getInstance().deleteById(mStoreBean.docId);
                ToastUtil.showToastLong(R.string.text_store_del_success);
                infos.remove(indexOfClickItem);
                mAdapter.notifyDataSetChanged();
                // Once the last item is removed, the list is hidden and the kkry image shown,
                // matching the empty state set in onResume.
                if (infos.size() == 0) {
                    kkry.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            }
        });

        mBtnCancel = (TextView) layout.findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume, so items stored or removed while another screen was on top
        // appear when the user returns.
        infos = NewsStoreDao.getInstance().getNewsStoreBean();
        if (infos == null || infos.size() == 0) {
            kkry.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mAdapter = new MyAdapter();
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    if (infos.size() == 0) {
                        kkry.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        // The bean comes from the tag that getView places on the text1 view, not
                        // from position.
                        mStoreBean = (NewStoreBean) view.findViewById(
                                R.id.text1).getTag();
                        mIntent = new Intent(mContext,
                                NewsDetailExActivity.class);
                        Bundle bundle = new Bundle();
                        // The docId travels inside a nested Bundle under the "data" extra, while
                        // the cover URL is a separate top-level extra.
                        bundle.putInt("docId", mStoreBean.docId);
                        mIntent.putExtra("data", bundle);
                        mIntent.putExtra(ConstantUtil.INTENT_URL, mStoreBean.cover);
                        startActivity(mIntent);
                    }
                }
            });
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    if (infos.size() == 0) {
                        kkry.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        return false;
                    } else {
                        mStoreBean = (NewStoreBean) view.findViewById(
                                R.id.text1).getTag();
                        // Position is kept so the confirm handler can remove the same entry from
                        // infos.
                        indexOfClickItem = position;
                        delStoreDialog();
                        return true;
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    /**
     * Builds rows from infos with a view holder. New rows look up their child views once and store
     * them as the row's tag; recycled rows reuse that holder.
     */
    private class MyAdapter extends BaseAdapter {
        private ViewHolder viewHolder;

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View view, ViewGroup parent) {
            NewStoreBean bean = infos.get(position);
            if (view == null) {
                view = inflater.inflate(R.layout.store_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.text1 = (TextView) view.findViewById(R.id.text1);
                viewHolder.text3 = (TextView) view.findViewById(R.id.text3);
                viewHolder.commentNum = (TextView) view
                        .findViewById(R.id.comment_num);
                viewHolder.img = (ImageView) view.findViewById(R.id.img);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.text1.setText(bean.title);
            // The bean is attached to the title view so the click handlers in onResume can read it
            // back from the clicked row.
            viewHolder.text1.setTag(bean);
            // bean.time holds seconds. Multiplying by 1000L widens to long before scaling, so
            // 86400 becomes 86,400,000 milliseconds without int overflow.
            viewHolder.text3.setText(DateUtil.format(new Date(
                    bean.time * 1000L), "yyyy-MM-dd"));
            // The image URL is the cover path plus "/" and a fixed item-image suffix from
            // ConstantUtil, loaded through the app-wide image loader.
            GlobalApplication
                    .getImageLoader()
                    .displayImage(
                            bean.cover + "/" + ConstantUtil.URL_IMG_NEW_IMG_ITEM,
                            viewHolder.img,
                            GlobalApplication.getLoaderOptionsImage());
            if (bean.visitorCount > 0) {
                viewHolder.commentNum.setVisibility(View.VISIBLE);
                viewHolder.commentNum.setText(String.valueOf(bean.visitorCount));
            } else {
                // INVISIBLE rather than GONE keeps the count's space in the row, so rows with and
                // without a count line up.
                viewHolder.commentNum.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        class ViewHolder {
            TextView text1, text3, commentNum;
            ImageView img;
        }

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Object getItem(int position) {
            return infos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    @Override
    protected void networkCallBack(AsyncTaskMessage msg) {
        // Only request code 3 is handled. A what of 1 means success; any other value shows and
        // logs msg.error.
        switch (msg.requestCode) {
        case 3:
            if (msg.what == 1) {
                ToastUtil.showToastLong(R.string.text_store_del_success);
            } else {
                ToastUtil.showToastLong(msg.error);
                MyLogUtil.i("UpdateInfoThread message.error " + msg.error);
            }
            break;
        }
    }

}
