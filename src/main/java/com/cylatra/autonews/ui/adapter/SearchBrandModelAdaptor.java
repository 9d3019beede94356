/*
 * Shows car brand models from search results as list rows with a cover image, a name and price
 * text, and opens a model screen when a row is tapped. The `from` string given at construction
 * picks which text goes into which view and which screen a tap opens. getView binds recycled rows
 * for a list, while getBrandView builds one standalone row with the same binding. Both read the
 * shared `brandModels` list, which setModels replaces and addModels appends to; neither method
 * calls notifyDataSetChanged, so the caller must do so after changing the list.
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

/**
 * 搜索结果
 */
public class SearchBrandModelAdaptor extends BaseAdapter {

	/**
	 * Held by reference: setModels stores the caller's list itself, so addModels and a later
	 * setModels with another list write into that list.
	 */
	protected List<BrandModel> brandModels =new ArrayList<BrandModel>();
	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * Compared against literal screen names in getView, getBrandView and the click handler; null
	 * is treated the same as the search screens when setting row text.
	 */
	protected String from;

	public SearchBrandModelAdaptor(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	public SearchBrandModelAdaptor(Context context,String from ) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.from = from;
	}
	/**
	 * Sets the models.
	 * @param models the new models   
	 */
	public void setModels(List<BrandModel> models) {
		// Clears the previous list only when a different list is passed, so passing the list
		// already held keeps its contents; the new list is then kept by reference.
		if (brandModels != null && brandModels != models) {
			brandModels.clear();
		}
		brandModels = models;
	}
	
	/**
	 * Adds the models.
	 * @param models the new models   
	 */
	public void addModels(List<BrandModel> models) {
		// Appends into whatever list setModels last stored, so the caller's own list grows too.
		brandModels.addAll(models);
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
		// Row position doubles as the id, so ids change whenever the list is replaced or
		// reordered.
		return position;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		final BrandModel brandModel = brandModels.get(position);
		// A new row is inflated and its child views are cached in a ViewHolder tag; a recycled row
		// reuses that tag and skips the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_result_item, null);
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
		
		// The image address is the model's cover path, a slash, then the constant suffix, loaded
		// through the application's shared image loader and options.
		GlobalApplication.getImageLoader().displayImage(brandModel.getCover() + "/"
							+ ConstantUtil.URL_IMG_BRAND_MODEL,
							viewHolder.icon,
							GlobalApplication.getLoaderOptionsImageItem());
		viewHolder.name.setText(brandModel.getName());
		// The tip button is hidden on every row, whatever the source screen.
		viewHolder.tip.setVisibility(View.GONE);
		
		// For the comparison and brand screens, the price range goes in `score` and `privace` is
		// hidden; for a model with min price 10 and max price 20 the text is "￥10-20".
		if ("BrandModelsConstractActivity".equals(from) || "FragmentBrand".equals(from)) {
			viewHolder.privace.setVisibility(View.GONE);	
			viewHolder.score.setTextColor(context.getResources().getColor(R.color.brand_list_item_red));
			viewHolder.score.setText("￥"+brandModel.getMinPrice() +"-"+ brandModel.getMaxPrice());
		} else if ("CarAndNewSearchActivity".equals(from) || "BrandModelsFastActivity".equals(from) || from == null) {
			// For the search screens or a null `from`, `privace` shows the gray price range and
			// `score` shows the count between two string resources; for any other `from` neither
			// block runs, so both views keep what the layout or a recycled row last held.
			viewHolder.privace.setVisibility(View.VISIBLE);
			viewHolder.privace.setTextColor(context.getResources().getColor(R.color.brand_list_item_gray));
			viewHolder.score.setTextColor(context.getResources().getColor(R.color.brand_list_item_red));
			viewHolder.privace.setText("￥"+ brandModel.getMinPrice() +"-"+ brandModel.getMaxPrice());
			viewHolder.score.setText(context.getString(R.string.text_zaishou) + 
					brandModel.getCount() + context.getString(R.string.text_kuan));
		}
		
		convertView.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// The comparison screen opens the model screen for a result with request code 1,
				// and the cast means `context` must be an Activity on that path; every other
				// source starts FragmentModelActivity. Both pass the tapped model under
				// INTENT_INFO1.
				if ("BrandModelsConstractActivity".equals(from)) {
					Intent intent = new Intent(context, FragmentModelConstractActivity.class);
					intent.putExtra(ConstantUtil.INTENT_INFO1,brandModel);
					((Activity)context).startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(context, FragmentModelActivity.class);
					intent.putExtra(ConstantUtil.INTENT_INFO1,brandModel);
					context.startActivity(intent);
				}
			}
			
		});
		
		return convertView;
	}
	/**
	 * Builds a single row without recycling: `c` is used only to inflate the layout, while
	 * resources and the click handler use the `context` field from the constructor.
	 */
	public View getBrandView(Context c,final BrandModel brandModel ) {
		final ViewHolder viewHolder;
		viewHolder = new ViewHolder();
		View	convertView = View.inflate(c, R.layout.search_result_item, null);
		viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageview);
		viewHolder.tip = (Button) convertView.findViewById(R.id.dip);
		viewHolder.name = (TextView) convertView.findViewById(R.id.title);
		viewHolder.privace = (TextView) convertView.findViewById(R.id.privace);
		viewHolder.score = (TextView) convertView.findViewById(R.id.socre);
		viewHolder.line = (ImageView) convertView.findViewById(R.id.line);
		convertView.setTag(viewHolder);
		GlobalApplication.getImageLoader().displayImage(brandModel.getCover() + "/"
							+ ConstantUtil.URL_IMG_BRAND_MODEL,
							viewHolder.icon,
							GlobalApplication.getLoaderOptionsImageItem());
		viewHolder.name.setText(brandModel.getName());
		viewHolder.tip.setVisibility(View.GONE);
		
		if ("BrandModelsConstractActivity".equals(from) || "FragmentBrand".equals(from)) {
			viewHolder.privace.setVisibility(View.GONE);	
			viewHolder.score.setTextColor(context.getResources().getColor(R.color.brand_list_item_red));
			viewHolder.score.setText("￥"+brandModel.getMinPrice() +"-"+ brandModel.getMaxPrice());
		} else if ("CarAndNewSearchActivity".equals(from) || "BrandModelsFastActivity".equals(from)  || from == null) {
			viewHolder.privace.setVisibility(View.VISIBLE);
			viewHolder.privace.setTextColor(context.getResources().getColor(R.color.brand_list_item_gray));
			viewHolder.score.setTextColor(context.getResources().getColor(R.color.brand_list_item_red));
			viewHolder.privace.setText("￥"+ brandModel.getMinPrice() +"-"+ brandModel.getMaxPrice());
			viewHolder.score.setText(context.getString(R.string.text_zaishou) + 
					brandModel.getCount() + context.getString(R.string.text_kuan));
		}
		
		convertView.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				if ("BrandModelsConstractActivity".equals(from)) {
					Intent intent = new Intent(context, FragmentModelConstractActivity.class);
					intent.putExtra(ConstantUtil.INTENT_INFO1,brandModel);
					((Activity)context).startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(context, FragmentModelActivity.class);
					intent.putExtra(ConstantUtil.INTENT_INFO1,brandModel);
					context.startActivity(intent);
				}
			}
			
		});
		
		return convertView;
	}
	/**
	 * Child views of one row, stored as the row's tag so getView can rebind a recycled row.
	 */
	private class ViewHolder {
		ImageView line;
		Button tip;
		TextView name;
		ImageView icon;
		TextView privace;
		TextView score;
	}
}
