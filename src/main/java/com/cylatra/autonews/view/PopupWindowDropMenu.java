/*
 * A drop-down menu as wide as the screen. It lists MenuItem entries, each as an icon and a title,
 * and slides in with the dropMenuAnimation style. The caller's AdapterView.OnItemClickListener is
 * attached straight to the ListView. The position it receives is therefore the index into the list
 * passed to the constructor, and the caller decides what to do, including whether to dismiss. The
 * list is held by reference, and the adapter reads it on every bind and on every count.
 */
package com.cylatra.autonews.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.MenuItem;
import com.cylatra.autonews.utils.DeviceUtil;

import java.util.List;

/**
 * 下拉式菜单
 *
 */
public class PopupWindowDropMenu extends PopupWindow {
	private ListView listview;
	private MyAdapter adapter;
	private View mMenuView;
	private LayoutInflater inflater;
	private List<MenuItem> infos;

	public PopupWindowDropMenu(Context context, List<MenuItem> list, AdapterView.OnItemClickListener onItemClickListener) {
		super(context);
		this.infos = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_dropmenu, null);
		listview = (ListView) mMenuView.findViewById(R.id.listview);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		listview.setCacheColorHint(Color.TRANSPARENT);
		// Passed through unchanged, so the position seen by the caller equals the index into
		// infos.
		listview.setOnItemClickListener(onItemClickListener);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(DeviceUtil.SCREEN_WIDTH);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.dropMenuAnimation);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	/**
	 * Binds one row per MenuItem, reusing recycled rows through a holder stored in the view's tag.
	 */
	private class MyAdapter extends BaseAdapter {

		/**
		 * Reassigned on every getView call, so it only refers to the row being bound at that
		 * moment.
		 */
		private ViewHolder viewHolder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MenuItem bean = infos.get(position);
			// New rows are inflated and tagged with their holder, while recycled rows take the
			// holder back from the tag and skip the view lookups.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.popupwindow_dropmenu_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageview = (ImageView) convertView
						.findViewById(R.id.imageview);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Both fields are set on every call, because a recycled row still shows the icon and
			// title of its previous item.
			viewHolder.imageview.setImageResource(bean.imageRes);
			viewHolder.title.setText(bean.title);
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
			// The position doubles as the id, since the items carry no ids of their own.
			return position;
		}

		class ViewHolder {
			ImageView imageview;
			TextView title;
		}

	}

}
