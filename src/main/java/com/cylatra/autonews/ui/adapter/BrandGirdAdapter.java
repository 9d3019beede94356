/*
 * Binds a list of Brand objects, supplied by the caller, to grid cells. A ViewHolder stored in
 * each cell's tag lets recycled cells skip findViewById. Each logo is loaded asynchronously
 * through the app-wide image loader, and getItem returns the Brand itself.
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
import com.cylatra.autonews.domain.Brand;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.utils.ConstantUtil;

import java.util.ArrayList;

/**
 * The grid of hot brands at the top of the brand list: each cell shows a brand's logo and name.
 * The name view is tagged with its Brand, which the grid's click listener reads.
 */
public class BrandGirdAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference, so changes to it show up only after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Brand> brands;
	private LayoutInflater inflater;

	public BrandGirdAdapter(ArrayList<Brand> brands, Context context) {
		this.brands = brands;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return brands.size();
	}

	@Override
	public Brand getItem(int position) {
		return brands.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against the parent without attaching (false), so the grid's layout params
			// apply and the grid adds the view itself.
			convertView = inflater.inflate(R.layout.item_brand_grid, parent, false);
			holder = new ViewHolder();
			holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
			holder.textview = (TextView) convertView.findViewById(R.id.textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Brand brand = brands.get(position);
		// The image URL is the brand's logo base joined by "/" to ConstantUtil.URL_IMG_BRAND_LOGO.
		GlobalApplication.getImageLoader().displayImage(brand.getLogo() + "/" + ConstantUtil.URL_IMG_BRAND_LOGO, holder.imageview,
				GlobalApplication.getLoaderOptionsImageBrand());
		holder.textview.setText(brand.getName());
		// Set on every bind, not only on inflate, so a recycled cell carries the brand it shows
		// now.
		holder.textview.setTag(brand);
		return convertView;
	}

	private static class ViewHolder {
		ImageView imageview;
		TextView textview;
	}
}
