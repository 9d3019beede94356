/*
 * A pop-up that lets the user pick one string from a grid. The tag argument chooses between two
 * grids in one layout: tag 0 uses cargridview at a height of 285dp, and any other tag uses
 * cargridview2 at a height of 138dp. StringGridAdapter holds the selected index and draws that
 * entry in yellow and the others in black. A tap stores the new index, refreshes the grid and
 * dismisses the pop-up. After that, the choice is read through getAdapter().getP() or
 * getParamName().
 */
package com.cylatra.autonews.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.utils.DeviceUtil;

import java.util.ArrayList;

/**
 * PopupWindow 滚轮选车
 *
 */
public class WheelViewCarPopWindows extends PopupWindow {

	private Context mContext;
	private View mMenuView;
	private LayoutInflater inflater;

	private GridView gridView;
	private StringGridAdapter adapter;

	private ArrayList<String> arrayList;

	/**
	 * Only seeds the adapter in prepareData. Later choices change the adapter's own p, not this
	 * field.
	 */
	private int p = 0;

	/**
	 * 初始化数据
	 * 
	 * @param context
	 */
	@SuppressLint("InflateParams")
	public WheelViewCarPopWindows(Context context, ArrayList<String> list,
			int currentPosition, int tag) {
		super(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_carselect,
				null);

		this.mContext = context;
		this.p = currentPosition;
		this.arrayList = list;

		// Must run after the layout is inflated and p and arrayList are set, because it reads all
		// three.
		prepareData(tag);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(DeviceUtil.SCREEN_WIDTH);
		// 设置弹出窗体的高
		if (tag == 0) {
			// Matches the grid chosen in prepareData: tag 0 uses the taller window.
			this.setHeight(DeviceUtil.dip2px(285));
		} else {
			this.setHeight(DeviceUtil.dip2px(138));
		}
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.dropDownDialog);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	/**
	 * 初始化
	 */
	private void prepareData(int tag) {
		if (tag == 0) {
			gridView = (GridView) mMenuView.findViewById(R.id.cargridview);
		} else {
			gridView = (GridView) mMenuView.findViewById(R.id.cargridview2);
		}
		// Only the chosen grid is made visible; the other one is left as the layout defines it.
		gridView.setVisibility(View.VISIBLE);
		adapter = new StringGridAdapter(mContext, arrayList, p);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public StringGridAdapter getAdapter() {
		return adapter;
	}

	public GridView getGridView() {
		return gridView;
	}

	/**
	 * 数据适配器
	 */
	public class StringGridAdapter extends BaseAdapter {
		private ViewHolder viewHolder;
		/**
		 * The selected index. It shadows the outer p and is the value callers read after the
		 * pop-up closes.
		 */
		private int p = 0;

		private ArrayList<String> array;
		private LayoutInflater inflater;

		public StringGridAdapter(Context context, ArrayList<String> array,
				int currentPosition) {

			inflater = LayoutInflater.from(context);
			this.array = array;
			this.p = currentPosition;
		}

		public int getP() {
			return p;
		}

		/**
		 * Returns array.get(p). It throws if p is outside the list, for example when the list is
		 * empty.
		 */
		public String getParamName() {
			return array.get(getP());
		}

		public void setP(int position) {
			this.p = position;
			// Redraws the cells so the new selection's colour appears at once.
			this.notifyDataSetChanged();// 刷新单元格
		}

		@Override
		public int getCount() {
			return array.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the string. The text is read from array in getView
			// and getParamName.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.brand_carpop_string_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textview = (TextView) convertView
						.findViewById(R.id.textview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.textview.setText(array.get(position));
			// The cell at p gets the tabbar_yellow_text colour, and every other cell gets
			// search_pop_black.
			viewHolder.textview.setTextColor(p == position ? mContext
					.getResources().getColor(R.color.tabbar_yellow_text)
					: mContext.getResources().getColor(R.color.search_pop_black));

			// The listener is set again on each bind, so a recycled cell captures its current
			// position rather than an old one.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					p = position;
					StringGridAdapter.this.notifyDataSetChanged();// 刷新单元格
					// Because StringGridAdapter is an inner class, this call dismisses the
					// enclosing pop-up.
					dismiss();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView textview;
		}
	}
}
