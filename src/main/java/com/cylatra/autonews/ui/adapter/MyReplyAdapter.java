/*
 * Lists MyCommentBean rows as replies, pairing the replier's avatar and nickname with "@" and the
 * cached user's own nickname, plus a relative or dated time, the quoted text and the reply body.
 * setList and addNewList notify the list after changing rows. Tapping the quoted text opens
 * NewsDetailExActivity for the bean's docId.
 */
package com.cylatra.autonews.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.MyCommentBean;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.news.NewsDetailExActivity;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;

public class MyReplyAdapter extends BaseAdapter {
    public ArrayList<MyCommentBean> list = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the same Context as context; the time strings are read through this field and the
     * click handler uses the other one.
     */
    private Context mContext;

    public MyReplyAdapter(Context ctx) {
        this.context = ctx;
        this.list = new ArrayList<>();
        inflater = LayoutInflater.from(ctx);
        this.mContext = ctx;
    }

    public void setList(ArrayList<MyCommentBean> l) {
        // Stores the caller's list itself, not a copy, so a later addNewList appends into that
        // same list.
        this.list = l;
        notifyDataSetChanged();
    }

    public void addNewList(ArrayList<MyCommentBean> l) {
        this.list.addAll(l);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MyCommentBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyCommentBean bean = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_reply_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.head);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.myname = (TextView) convertView.findViewById(R.id.myself_name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.original = (TextView) convertView.findViewById(R.id.original_text);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        GlobalApplication.getImageLoader().displayImage(bean.headImgUrl, holder.head, GlobalApplication.getLoaderOptionsCommentFace());
        holder.name.setText(bean.nickname);
        // Read from CacheUtil on each bind, so every row shows the cached user's nickname as it
        // stands when the row is drawn.
        holder.myname.setText("@" + CacheUtil.getUser().getNickname());
        // bean.time is in seconds; it is cast to long before the multiply so the millisecond value
        // doesn't overflow int. For example, 3 hours ago gives hours = 3 and the R.string.text_xsq
        // suffix, while under a minute shows seconds with R.string.text_mq.
        long times = System.currentTimeMillis() - (long) bean.time * 1000;

        long hours = times / (1000 * 60 * 60);

        if (hours < 1) {
            long mins = times / (1000 * 60);
            if (mins < 1) {
                long secs = times / 1000;
                holder.time.setText(secs + mContext.getString(R.string.text_mq));
            } else {
                holder.time.setText(mins + mContext.getString(R.string.text_fzq));
            }
        } else {
            // hours >= 1 always holds in this branch; from 24 hours on, the row shows the posting
            // date as yyyy-MM-dd.
            if (hours >= 1 && hours < 24) {
                holder.time.setText(hours + mContext.getString(R.string.text_xsq));
            } else {
                holder.time.setText(DateUtil.format(new Date((long) bean.time * 1000L), "yyyy-MM-dd"));
            }
        }

        holder.original.setText(bean.original);
        // Re-bound each time so a recycled row opens the docId of the bean it currently shows.
        holder.original.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewsDetailExActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("docId", bean.docId);
                intent.putExtra("data", bundle);
                // Unlike the comment list, no cover is sent; INTENT_URL is an empty string.
                intent.putExtra(ConstantUtil.INTENT_URL, "");
                context.startActivity(intent);
            }
        });
        holder.content.setText(bean.content);
        return convertView;
    }

    private static class ViewHolder {
        ImageView head;
        TextView name;
        TextView myname;
        TextView time;
        TextView original;
        TextView content;
        TextView zan;
    }

}
