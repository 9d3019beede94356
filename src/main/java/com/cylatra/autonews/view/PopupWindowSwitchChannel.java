/*
 * A channel picker that shows MenuItem entries in a grid, filling the screen except for a 48dp
 * strip. The entry at select is drawn with its highlight image and orange text, and the others are
 * drawn with the normal image and light gray text. Tapping a cell stores its position in select
 * and then forwards the event to the caller's listener. Any touch on the bottom area of the layout
 * dismisses the window. Cell heights are derived from the screen height rather than the grid's
 * measured size.
 */
package com.cylatra.autonews.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.MenuItem;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.utils.DeviceUtil;

import java.util.List;

/**
 * 切换栏目
 * 
 */
public class PopupWindowSwitchChannel extends PopupWindow {
	private View mMenuView;
	private LayoutInflater inflater;
	private int windowHeight;
	/**
	 * 35% of the screen height, truncated. For example, 1920px gives 672, and each cell, at a
	 * third of that, is 224px, which fits three rows in that space.
	 */
	private int gridHeight;
	private int select = 0;

	private List<MenuItem> infos;
	private Context context;
	private GridView mGridView;
	private MyAdapter adapter;

	/**
	 * Sets the highlighted entry. It is read on each getView, so the change shows when the cells
	 * are bound again.
	 */
	public void setSelect(int select) {
		this.select = select;
	}

	public PopupWindowSwitchChannel(Context context, List<MenuItem> list,
			final AdapterView.OnItemClickListener onItemClickListener) {
		super(context);
		this.context = context;
		this.windowHeight = DeviceUtil.SCREEN_HEIGHT
				- DeviceUtil.dip2px(48);
		this.gridHeight = (int) (DeviceUtil.SCREEN_HEIGHT * 0.35);

		this.infos = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(
				R.layout.popupwindow_switch_channel, null);
		mGridView = (GridView) mMenuView.findViewById(R.id.gridview);
		adapter = new MyAdapter();
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The selection is recorded before the caller runs, so a rebind during the
				// caller's handling already highlights the new cell.
				select = position;
				onItemClickListener.onItemClick(parent, view, position, id);
			}
		});
		//监听触摸事件，dismiss
		View layout_bottom = mMenuView.findViewById(R.id.layout_bottom);
		layout_bottom.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dismisses on the first touch event of any kind, usually ACTION_DOWN.
				dismiss();
				// Returning false leaves the event unconsumed, so other handlers on the view still
				// receive it.
				return false;
			}
		});
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(DeviceUtil.SCREEN_WIDTH);
		// 设置弹出窗体的高
		this.setHeight(windowHeight);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.popupSwitchChannel);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	private class MyAdapter extends BaseAdapter {

		private ViewHolder viewHolder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MenuItem bean = infos.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.popupwindow_switch_channel_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageview = (ImageView) convertView
						.findViewById(R.id.imageview);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(bean.title);
			// Set on every bind, because recycled cells may come back without these params.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					gridHeight / 3);
			convertView.setLayoutParams(params);

			// Both branches set the image and the colour, because a recycled cell may still carry
			// the state of the other branch.
			if (position != select) {
				viewHolder.imageview.setImageResource(bean.imageRes);
				viewHolder.title.setTextColor(GlobalApplication.mContext
						.getResources().getColor(R.color.text_gray_light));
			} else {
				viewHolder.imageview.setImageResource(bean.imageResH);
				viewHolder.title.setTextColor(GlobalApplication.mContext
						.getResources().getColor(R.color.text_orange));
			}

			return convertView;
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView imageview;
			TextView title;
		}

	}

}
