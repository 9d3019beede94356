/*
 * A screen-wide pop-up bar, 40dp tall, with a comment button and a like button. The caller sets
 * the row index with setCommentBean before showing it, and either click passes that index to the
 * listener.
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

public class PopupWindowComment extends PopupWindow {
	private LinearLayout view = null;
	private TextView zan = null;
	private TextView comment = null;
	private LayoutInflater inflater;
	private Context context;
	private OnItemClickListener l;
	/**
	 * The item the bar is acting on. It keeps its last value until setCommentBean is called again
	 * and starts at 0.
	 */
	private int index = 0;

	public PopupWindowComment(Context context, OnItemClickListener l) {
		super(context);
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = (LinearLayout) inflater.inflate(
				R.layout.pop_comment, null);
		comment = (TextView) view.findViewById(R.id.comment);
		zan = (TextView) view.findViewById(R.id.zan);
		setContentView(view);
		setWidth(DeviceUtil.SCREEN_WIDTH);
		setHeight(DeviceUtil.dip2px(40));
		setFocusable(true);
		// A background, even a fully transparent one, lets the focusable pop-up close on outside
		// touches and the back key.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null listener is allowed; the click is then ignored.
				if (l != null) {
					l.onCommentClick(index);
				}
			}
		});
		zan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (l != null) {
					l.onZanClick(index);
				}
			}
		});
	}

	public void setCommentBean(int index) {
		this.index = index;
	}

	public interface OnItemClickListener {
		public void onCommentClick(int index);

		public void onZanClick(int index);
	}
}
