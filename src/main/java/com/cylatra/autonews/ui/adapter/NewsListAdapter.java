/*
 * Binds NewsItem rows to NewsItemView rows and opens NewsDetailExActivity when a row is tapped,
 * recording the item as looked at first. setNewList and addNewList change the rows without
 * notifying, so the caller has to call notifyDataSetChanged.
 */
package com.cylatra.autonews.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cylatra.autonews.db.NewsLookedDao;
import com.cylatra.autonews.domain.NewsItem;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.news.NewsDetailExActivity;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.view.news.NewsItemView;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {

    public ArrayList<NewsItem> newsList = new ArrayList<>();
    private Activity context = null;

    public NewsListAdapter(Activity c) {
        this.context = c;
    }

    public NewsListAdapter(Activity ctx, ArrayList<NewsItem> datals) {
        this.context = ctx;
        this.newsList = datals;
    }

    public void setNewList(ArrayList<NewsItem> newsLists) {
        newsList = newsLists;
    }

    public void addNewList(ArrayList<NewsItem> newsLists) {
        newsList.addAll(newsLists);
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public NewsItem getItem(int position) {
        // Returns null for an empty list rather than indexing into it.
        if (newsList != null && newsList.size() > 0) {
            return newsList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NewsItem item = getItem(position);
        NewsItemView holder;
        if (convertView == null) {
            // NewsItemView is the row itself, so a recycled convertView is cast back directly
            // rather than looked up through a holder.
            holder = new NewsItemView(context);
        } else {
            holder = (NewsItemView) convertView;
        }
        // The click listener reads the item from this tag, so after recycling it opens whatever
        // item the view now shows.
        holder.setTag(item);
        holder.setNewItem(item);

        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsItem n = (NewsItem) v.getTag();
                Intent intent = new Intent(context, NewsDetailExActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("docId", n.id);
                intent.putExtra("data", bundle);
                bundle.putInt("reply_count", n.replyCount);
                bundle.putString("author", n.author);
                // Expects each tapped item to have at least one image URL; the first one is passed
                // as the cover.
                intent.putExtra(ConstantUtil.INTENT_URL, n.imgs.get(0));
                // Stores the id in NewsLookedDao and in the in-memory looked-at set before
                // starting the detail screen; notifyDataSetChanged then rebinds the visible rows
                // after the id is recorded.
                NewsLookedDao.getInstance().save(n.id, 1);
                GlobalApplication.getLookedIds().add(n.id);
                context.startActivity(intent);
                notifyDataSetChanged();
            }
        });

        return holder;
    }

}
