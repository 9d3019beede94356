/*
 * A screen-wide pop-up, 75dp tall, holding a single image button whose background is the resource
 * passed in. The caller sets an index with setCommentBean before showing it, and a tap on the
 * image passes that index to onMesClick of the listener.
 */
package com.cylatra.autonews.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cylatra.autonews.R;
import com.cylatra.autonews.utils.DeviceUtil;

public class PopupWindowMyComment extends PopupWindow {
	private LinearLayout view = null;
	private ImageView img = null;
	private LayoutInflater inflater;
	private Context context;
	private OnItemClickListener l;
	/**
	 * Starts at 0 and keeps its last value between showings until setCommentBean changes it.
	 */
	private int index = 0;

	public PopupWindowMyComment(Context context, OnItemClickListener l,
			int resId) {
		super(context);
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = (LinearLayout) inflater.inflate(
				R.layout.pop_mycomment, null);
		img = (ImageView) view.findViewById(R.id.operate);
		// The caller chooses the picture, so one layout serves different actions.
		img.setBackgroundResource(resId);
		setContentView(view);
		setWidth(DeviceUtil.SCREEN_WIDTH);
		setHeight(DeviceUtil.dip2px(75));
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null listener is allowed; the tap is then ignored.
				if (l != null) {
					l.onMesClick(index);
				}
			}
		});
	}

	public void setCommentBean(int index) {
		this.index = index;
	}
	public interface OnItemClickListener {
		public void onMesClick(int index);
	}
}
