/*
 * Renders comments, each with an avatar, a nickname, a relative post time, a zan count and body
 * text prefixed by the first reply's nickname. A row shows as zan when the bean's isZan flag is
 * set or its id is in GlobalApplication's zan list. A tap on the count is passed, with the row
 * position and view, to the listener set through setOnZanClickListener; the adapter changes no
 * counts itself. setList replaces and addNewList appends to the backing list, neither refreshing
 * the view.
 */
package com.cylatra.autonews.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.CommentBean;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;

public class CommentAdapter extends BaseAdapter {
	public ArrayList<CommentBean> list = new ArrayList<CommentBean>();
	private LayoutInflater inflater;
	private Context mContext;

	public CommentAdapter(Activity activity) {
		list = new ArrayList<CommentBean>();
		inflater = LayoutInflater.from(activity);
		mContext = activity;
	}

	/**
	 * Uses the given list directly, so later addNewList calls append into the caller's list.
	 */
	public CommentAdapter(Activity activity, ArrayList<CommentBean> list) {
		this.list = list;
		inflater = LayoutInflater.from(activity);
		mContext = activity;
	}

	public void setList(ArrayList<CommentBean> list) {
		this.list = list;
	}

	public void addNewList(ArrayList<CommentBean> list) {
		this.list.addAll(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CommentBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final CommentBean bean = getItem(pos);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_item_layout, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.zan = (TextView) convertView.findViewById(R.id.zan);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GlobalApplication.getImageLoader().displayImage(bean.headImgUrl, holder.head, GlobalApplication.getLoaderOptionsCommentFace());
		holder.name.setText(bean.nickname);
		// bean.time is in seconds and is scaled to milliseconds. An age of 90 seconds gives hour 0
		// and minute 1, so the minutes string is shown; 3 hours shows the hours string; 24 hours
		// or more prints the post date as yyyy-MM-dd. A time in the future gives a negative age
		// and lands in the seconds branch.
		long age = System.currentTimeMillis() - bean.time * 1000L;
		long hour = age / (60 * 60 * 1000);
		if (hour < 1) {
			long minute = age / (60 * 1000);
			if (minute < 1) {
				long second = (age / 1000);
				holder.time.setText(second+ mContext.getString(R.string.text_mq));
			} else {
				holder.time.setText(minute+ mContext.getString(R.string.text_fzq));
			}
		} else if (hour >= 1 && hour < 24) {
			holder.time.setText(hour + mContext.getString(R.string.text_xsq));
		} else {
			holder.time.setText(DateUtil.format(new Date(bean.time * 1000L), "yyyy-MM-dd"));
		}
		// A row whose id is in the global list is marked on the bean itself, and nothing here sets
		// isZan back to false.
		if (GlobalApplication.getyZanList().contains(bean.id)) {
			bean.isZan = true;
		}
		holder.zan.setText(bean.zan + "");
		
		if(bean.isZan){
			holder.zan.setBackgroundResource(R.drawable.pin_19);
			holder.zan.setTextColor(Color.WHITE);
		} else {
			holder.zan.setBackgroundResource(R.drawable.pin_07);
			holder.zan.setTextColor(Color.parseColor("#c1c1c1"));
		}
		// The zan view and the position are captured on each bind, so the listener reports the row
		// currently shown. Without a listener a tap does nothing.
		final View view = holder.zan;
		holder.zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClick(pos, view);
				}
			}
		});
		SpannableStringBuilder sp = new SpannableStringBuilder();
		// Only the first reply is used. Its nickname after @ is coloured, with the span covering
		// just that prefix, and two spaces separate it from the content.
		if (bean.replys != null && bean.replys.size() > 0) {
			CommentBean.Reply r = bean.replys.get(0);
			sp = new SpannableStringBuilder();
			sp.append("@").append(r.nickname);
			sp.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5598dd")), 0, sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			sp.append("  ");
		}
		sp.append(bean.content);
		holder.content.setText(sp);
		return convertView;
	}

	public interface OnZanClickListener {
		public void onClick(int pos, View v);
	}

	private static class ViewHolder {
		ImageView head;
		TextView name;
		TextView time;
		TextView zan;
		TextView content;
	}

	private OnZanClickListener mListener = null;

	public void setOnZanClickListener(OnZanClickListener l) {
		this.mListener = l;
	}
}
