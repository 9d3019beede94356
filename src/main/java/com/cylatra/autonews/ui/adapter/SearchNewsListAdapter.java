/*
 * Lists news search results as rows with a title and a date. Tapping a row opens the news detail
 * screen, records the item as read in NewsLookedDao and in the application's looked-id set, then
 * redraws the list.
 */
package com.cylatra.autonews.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.NewsLookedDao;
import com.cylatra.autonews.domain.NewsItem;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.news.NewsDetailExActivity;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;

public class SearchNewsListAdapter extends BaseAdapter {

	/**
	 * Public and held by reference: setNewList swaps in the caller's list, and addNewList and
	 * clear change that list in place.
	 */
	public ArrayList<NewsItem> newsList = new ArrayList<NewsItem>();
	private Activity context = null;
	
	public SearchNewsListAdapter(Activity context) {
		this.context = context;
	}
	
	public SearchNewsListAdapter(Activity context, ArrayList<NewsItem> newsList) {
		this.context = context;
		this.newsList = newsList;
	}
	/**
	 * Empties the list in place and refreshes the view; a null list is left alone.
	 */
	public void clear(){
		if(newsList != null){
			newsList.clear();
			notifyDataSetChanged();
		}
	}
	/**
	 * Swaps in the caller's list without calling notifyDataSetChanged, so the caller must refresh
	 * the list itself.
	 */
	public void setNewList(ArrayList<NewsItem> newsLists) {
		this.newsList = newsLists;
	}

	public void addNewList(ArrayList<NewsItem> newsLists) {
		this.newsList.addAll(newsLists);
	}
	
	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public NewsItem getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h = null;
		final NewsItem item = getItem(position);
		if (convertView == null) {
			h = new Holder();
			convertView = View.inflate(context, R.layout.search_news_item, null);
			h.mTitle = (TextView) convertView.findViewById(R.id.text_title);
			h.mTime = (TextView) convertView.findViewById(R.id.text_time);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		h.mTitle.setText(item.title);
		// The item time is multiplied by 1000L to turn seconds into milliseconds in long
		// arithmetic before it is formatted as a calendar date.
		h.mTime.setText(DateUtil.format(new Date(item.time * 1000L), "yyyy-MM-dd"));
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The detail screen receives a Bundle under "data" holding docId, reply_count and
				// author.
				Intent intent = new Intent(context, NewsDetailExActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("docId", item.id);
				intent.putExtra("data", bundle);
				bundle.putInt("reply_count", item.replyCount);
				bundle.putString("author", item.author);
				// item.imgs must hold at least one entry; only the first is sent under INTENT_URL.
				intent.putExtra(ConstantUtil.INTENT_URL, item.imgs.get(0));//传图片url
				// 添加已读新闻列表
				NewsLookedDao.getInstance().save(item.id,1);
				// The id is added to the in-memory looked set as well as saved through the DAO,
				// and the list is redrawn after the detail screen is started.
				GlobalApplication.getLookedIds().add(item.id);
				context.startActivity(intent);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class Holder {
		TextView mTitle;
		TextView mTime;
	}

}
