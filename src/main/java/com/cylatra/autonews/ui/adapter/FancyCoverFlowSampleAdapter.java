/*
 * Binds each Car of the caller's list to a recycled item view: the cover image is loaded
 * asynchronously with the car-pager loader options, and the car's name is set next to it. The
 * position serves as the item id.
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
import com.cylatra.autonews.domain.Car;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.utils.ConstantUtil;

import java.util.List;

/**
 * Items of the car page's cover flow: each car of the series as its cover picture and name.
 * FancyCoverFlow is a Gallery, so the items are inflated against it and get Gallery.LayoutParams.
 */
public class FancyCoverFlowSampleAdapter extends BaseAdapter {

	/**
	 * Held by reference, so the caller keeps ownership and must call notifyDataSetChanged after
	 * changing it.
	 */
	private List<Car> cars;
	private LayoutInflater inflater;

	public FancyCoverFlowSampleAdapter(Context context, List<Car> cars) {
		this.cars = cars;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cars.size();
	}

	@Override
	public Car getItem(int position) {
		return cars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view is reused only together with the ViewHolder tag set on it here.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_cover_flow, parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.imageview);
			holder.name = (TextView) convertView.findViewById(R.id.textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Car car = cars.get(position);
		// The image URL is the car's cover base joined by "/" to
		// ConstantUtil.URL_IMG_BRAND_MODEL_BIGIMG.
		GlobalApplication.getImageLoader().displayImage(car.getCover() + "/" + ConstantUtil.URL_IMG_BRAND_MODEL_BIGIMG, holder.cover,
				GlobalApplication.getLoaderOptionsCarImagePager());
		holder.name.setText(car.getName());
		return convertView;
	}

	private static class ViewHolder {
		ImageView cover;
		TextView name;
	}
}
