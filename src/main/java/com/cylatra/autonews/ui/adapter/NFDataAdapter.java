/*
 * setNFEvaluation swaps in a new row list and addNFEvaluation adds more rows to the end of the
 * current one. Neither method notifies the list, so the caller must call notifyDataSetChanged
 * after either. Each row binds its cover, title, score with a unit string and a formatted date
 * through a recycled ViewHolder.
 */
package com.cylatra.autonews.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.NFEvaluation;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Owner reviews of a model series: each row shows the review's cover, title, score and date.
 */
public class NFDataAdapter extends BaseAdapter {

	/**
	 * The rows shown. The list given to setNFEvaluation is used as is; addNFEvaluation appends to
	 * it.
	 */
	public ArrayList<NFEvaluation> evaluations;
	private Context mContext;
	private LayoutInflater inflater;

	public NFDataAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		evaluations = new ArrayList<NFEvaluation>();
	}

	/**
	 * Must not be null, because getCount calls size() on it. After this call, addNFEvaluation
	 * appends into the caller's own list, so that list must be mutable.
	 */
	public void setNFEvaluation(ArrayList<NFEvaluation> evaluations) {
		this.evaluations = evaluations;
	}

	/**
	 * The argument must not be null, because addAll reads it. Rows are appended after the existing
	 * ones, in the argument's order.
	 */
	public void addNFEvaluation(ArrayList<NFEvaluation> evaluations) {
		this.evaluations.addAll(evaluations);
	}

	@Override
	public int getCount() {
		return evaluations.size();
	}

	@Override
	public NFEvaluation getItem(int position) {
		return evaluations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against the list but not attached, so the list's layout params apply.
			convertView = inflater.inflate(R.layout.item_nf_evaluation, parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.imageview);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NFEvaluation evaluation = evaluations.get(position);
		// The image URL is the cover base joined by "/" to the fixed suffix "106".
		GlobalApplication.getImageLoader().displayImage(evaluation.getCover() + "/" + "106", holder.cover,
				GlobalApplication.getLoaderOptionsImage());
		holder.title.setText(evaluation.getTitle());
		// The score is followed by the text_fen string, so a score of 8 shows "8" and then that
		// text. Below, multiplying by 1000L keeps the product a long, so 1400000000 seconds
		// becomes 1400000000000 ms with no int overflow.
		holder.score.setText(evaluation.getScore() + mContext.getString(R.string.text_fen));
		// The date comes in seconds.
		holder.date.setText(DateUtil.format(new Date(evaluation.getDate() * 1000L), "yyyy-MM-dd"));
		return convertView;
	}

	private static class ViewHolder {
		ImageView cover;
		TextView title;
		TextView score;
		TextView date;
	}
}
