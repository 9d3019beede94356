package com.cylatra.autonews.view.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Supplies a {@link com.cylatra.autonews.view.wheel.widget.WheelView} with one text row per item:
 * the row is inflated from itemResource (a plain TextView when 0) and getItemText(index) is put
 * into the TextView with id itemTextResource (the row itself when 0).
 */
public abstract class AbstractWheelTextAdapter {

	protected Context context;

	protected LayoutInflater inflater;

	protected int itemResource;

	protected int itemTextResource;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * Returns the row for index, reusing convertView when given.
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			if (itemResource == 0) {
				TextView text = new TextView(context);
				text.setGravity(Gravity.CENTER);
				convertView = text;
			} else {
				convertView = inflater.inflate(itemResource, parent, false);
			}
		}
		TextView text = itemTextResource == 0 ? (TextView) convertView
				: (TextView) convertView.findViewById(itemTextResource);
		text.setText(getItemText(index));
		return convertView;
	}
}
