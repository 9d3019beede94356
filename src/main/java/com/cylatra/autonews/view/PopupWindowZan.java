/*
 * A small pop-up, 20dp tall, that is as wide as its content and shows the pop_zan layout on a
 * transparent background.
 */
package com.cylatra.autonews.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.utils.DeviceUtil;

public class PopupWindowZan extends PopupWindow {
	private LinearLayout view = null;
	private TextView zan = null;
	private LayoutInflater inflater;
	private Context context;

	public PopupWindowZan(Context context) {
		super(context);
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = (LinearLayout) inflater.inflate(
				R.layout.pop_zan, null);
		zan = (TextView) view.findViewById(R.id.zan);

		setContentView(view);
		// The width wraps the content, unlike the screen-wide sibling pop-ups.
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		setHeight(DeviceUtil.dip2px(20));
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
	}
	
	/**
	 * Delegates straight to showAtLocation with the same arguments.
	 */
	public void showAtLocationClose(View parent, int gravity, int x, int y){
		showAtLocation(parent,gravity,x,y);
	}
}
