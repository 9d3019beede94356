package com.cylatra.autonews.view.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The pull-to-refresh frame that PtrHandler and PtrUIHandler are told about. The app uses no
 * behaviour of it beyond being a layout.
 */
public class PtrFrameLayout extends FrameLayout {

	public PtrFrameLayout(Context context) {
		super(context);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
