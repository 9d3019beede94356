/*
 * Builds the dialog's whole layout in code: a padded title above a ListView of the given strings.
 * The window has no title bar, is sized to a share of the screen width and closes on a touch
 * outside it. A tap forwards the click to the given listener, then dismisses the dialog.
 */
package com.cylatra.autonews.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylatra.autonews.utils.ConstantUtil;

import java.util.List;

/**
 * A dialog with a title over a list of names; tapping a name hands it to the listener and closes
 * the dialog.
 */
public class CarListDialog extends Dialog {

	public CarListDialog(Context context, String title, List<String> items,
			final AdapterView.OnItemClickListener listener) {
		super(context);
		// Must come before setContentView, because the window throws if a feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);

		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setPadding(padding, padding, padding, padding);
		content.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The caller's listener runs first with the unchanged click arguments. It must not
				// be null, or the tap throws.
				listener.onItemClick(parent, view, position, id);
				dismiss();
			}
		});
		content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(content);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The width is the screen width times ConstantUtil.DIALOG_WIDTH, truncated to whole
		// pixels. The height stays as the window sets it.
		lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * ConstantUtil.DIALOG_WIDTH);
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
	}
}
