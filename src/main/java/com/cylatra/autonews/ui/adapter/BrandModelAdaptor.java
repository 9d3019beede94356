/*
 * Binds BrandModel rows that show a cover image, a name and price or count text, and opens a model
 * screen on tap. The from string given to the constructor selects both the text layout in getView
 * and the activity a tap launches. setModels replaces the list and addModels appends to it;
 * neither one calls notifyDataSetChanged.
 */
package com.cylatra.autonews.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.selectcar.brand.FragmentModelActivity;
import com.cylatra.autonews.ui.selectcar.brand.FragmentModelConstractActivity;
import com.cylatra.autonews.utils.ConstantUtil;

import java.util.ArrayList;
import java.util.List;

public class BrandModelAdaptor extends BaseAdapter {
	protected LayoutInflater inflater;
	protected Context context;
	protected List<BrandModel> brandModels = new ArrayList<BrandModel>();
	/**
	 * Name of the hosting screen, compared as exact strings in getView and in the click handler. A
	 * null value is treated like the search and fast screens.
	 */
	protected String from;

	public BrandModelAdaptor(Context cxt) {
		inflater = LayoutInflater.from(cxt);
		context = cxt;
	}

	public BrandModelAdaptor(Context cxt, String from) {
		inflater = LayoutInflater.from(cxt);
		context = cxt;
		this.from = from;
	}

	/**
	 * The previously held list is emptied before the reference is swapped, so a caller still
	 * holding that earlier list sees it cleared. The new list is then used directly, not copied.
	 */
	public void setModels(List<BrandModel> brandModels) {
		if (this.brandModels != null)
			this.brandModels.clear();
		this.brandModels = brandModels;
	}

	/**
	 * Appends into whatever list setModels last installed, which may be the caller's own list.
	 */
	public void addModels(List<BrandModel> brandModels) {
		this.brandModels.addAll(brandModels);
	}

	@Override
	public int getCount() {
		return brandModels.size();
	}

	@Override
	public Object getItem(int position) {
		return brandModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so that the click listener created below captures this row's model.
		final BrandModel brandModel = brandModels.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.brandmodels_item, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageview);
			viewHolder.tip = (Button) convertView.findViewById(R.id.dip);
			viewHolder.name = (TextView) convertView.findViewById(R.id.title);
			viewHolder.privace = (TextView) convertView.findViewById(R.id.privace);
			viewHolder.score = (TextView) convertView.findViewById(R.id.socre);
			viewHolder.line = (ImageView) convertView.findViewById(R.id.line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GlobalApplication.getImageLoader().displayImage(brandModel.getCover() + "/" + ConstantUtil.URL_IMG_BRAND_MODEL, viewHolder.icon,
				GlobalApplication.getLoaderOptionsImage());
		viewHolder.name.setText(brandModel.getName());
		// The tip button is hidden on every row.
		viewHolder.tip.setVisibility(View.GONE);
		// For the constract and brand screens, score shows the price range and privace is hidden.
		// For the search and fast screens, or a null from, privace shows the range in gray and
		// score shows the count between two string resources. Any other from value takes neither
		// branch, so a recycled row keeps its earlier visibility and colours.
		if ("BrandModelsConstractActivity".equals(from) || "FragmentBrand".equals(from)) {
			viewHolder.privace.setVisibility(View.GONE);
			viewHolder.score.setTextColor(context.getResources().getColor(R.color.brand_list_item_red));
			viewHolder.score.setText("￥" + brandModel.getMinPrice() + "-" + brandModel.getMaxPrice());
		} else if ("CarAndNewSearchActivity".equals(from) || "BrandModelsFastActivity".equals(from) || from == null) {
			viewHolder.privace.setVisibility(View.VISIBLE);
			viewHolder.privace.setTextColor(context.getResources().getColor(R.color.brand_list_item_gray));
			viewHolder.score.setTextColor(context.getResources().getColor(R.color.brand_list_item_red));
			viewHolder.privace.setText("￥" + brandModel.getMinPrice() + "-" + brandModel.getMaxPrice());
			viewHolder.score.setText(context.getString(R.string.text_zaishou) + brandModel.getCount() + context.getString(R.string.text_kuan));
		}
		// A fresh listener is set on each bind, so a recycled row opens its current model.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the constract screen expects a result, with request code 1, and that path
				// needs context to be an Activity. Every other from value opens
				// FragmentModelActivity with a plain startActivity.
				if ("BrandModelsConstractActivity".equals(from)) {
					Intent intent = new Intent(context, FragmentModelConstractActivity.class);
					intent.putExtra(ConstantUtil.INTENT_INFO1, brandModel);
					((Activity) (context)).startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(context, FragmentModelActivity.class);
					intent.putExtra(ConstantUtil.INTENT_INFO1, brandModel);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		Button tip;
		TextView name;
		TextView privace;
		TextView score;
		ImageView line;
	}

}
