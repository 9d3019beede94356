/*
 * Shows a bottom popup with two twelve-row text wheels and tracks the chosen row of each. The
 * constructor's tag picks which wheel it makes visible, yet both wheels get an adapter, the shared
 * fling listener and their rows. prepareData takes each starting row from
 * TianGanDizhiShengXiaoAndXZ, using the cached user's birthday when there is one and today's date
 * otherwise. A finished fling stores its row at once, and showAtLocation snapshots both rows so
 * Cancel can put them back. getCurSX and getCurXZ return the chosen labels rather than indices.
 */
package com.cylatra.autonews.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.DeviceUtil;
import com.cylatra.autonews.utils.TianGanDizhiShengXiaoAndXZ;
import com.cylatra.autonews.view.wheel.TosGallery;
import com.cylatra.autonews.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

public class WheelViewSXPopWindows extends PopupWindow{
	/**
	 * Labels for the first wheel; prepareData's loops assume exactly twelve entries here and in
	 * XZ_NAME.
	 */
	private static final String[] SX_NAME = { "\u9f20", "\u725b", "\u864e", "\u5154", "\u9f99", "\u86c7",
			"\u9a6c", "\u7f8a", "\u7334", "\u9e21", "\u72d7", "\u732a" };

	private static final String[] XZ_NAME = { "\u6469\u7faf\u5ea7", "\u6c34\u74f6\u5ea7", "\u53cc\u9c7c\u5ea7", "\u767d\u7f8a\u5ea7",
			"\u91d1\u725b\u5ea7", "\u53cc\u5b50\u5ea7", "\u5de8\u87f9\u5ea7", "\u72ee\u5b50\u5ea7", "\u5904\u5973\u5ea7", "\u5929\u79e4\u5ea7", "\u5929\u874e\u5ea7", "\u5c04\u624b\u5ea7" };
	
	ArrayList<TextInfo> mXZ = new ArrayList<TextInfo>();

	ArrayList<TextInfo> mSX = new ArrayList<TextInfo>();

	WheelView mSXWheel = null;

	WheelView mXZWheel = null;

	/**
	 * Both fields hold 6 only until prepareData overwrites them from the birthday or the current
	 * date.
	 */
	int mCurSX = 6;

	int mCurXZ = 6;

	/**
	 * The rows chosen when the window was last shown, which Cancel puts back.
	 */
	int mShownSX;

	int mShownXZ;
	
	private LayoutInflater inflater;
	
	private View mMenuView;
	

	
	public WheelViewSXPopWindows(Context context,int tag) {
		super(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_whelldate, null);
		mSXWheel = (WheelView) mMenuView.findViewById(R.id.wheel_sx);
		mXZWheel = (WheelView) mMenuView.findViewById(R.id.wheel_xz);
		
		// Only tags 0 and 1 change visibility; any other tag leaves both wheels as the layout
		// declares them, though both are still filled and listened to.
		if (tag == 0) {
			mSXWheel.setVisibility(View.VISIBLE);
        } else if (tag == 1) {
        	mXZWheel.setVisibility(View.VISIBLE);
        }

		// One listener serves both wheels and tells them apart by identity in onEndFling.
		mSXWheel.setOnEndFlingListener(mListener);

		mXZWheel.setOnEndFlingListener(mListener);

		mSXWheel.setSoundEffectsEnabled(true);
		mXZWheel.setSoundEffectsEnabled(true);

		mSXWheel.setAdapter(new WheelTextAdapter(context));
		mXZWheel.setAdapter(new WheelTextAdapter(context));

		prepareData();

		// Each fling stores its row at once; Cancel puts back the rows the window was shown with
		// before it dismisses, Submit only dismisses. Callers read getCurSX or getCurXZ afterwards.
		mMenuView.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both rows are restored, even for a hidden wheel, and the wheels are
						// moved back so they match the fields.
						setSX(mShownSX);
						setXZ(mShownXZ);
						mSXWheel.setSelection(mCurSX);
						mXZWheel.setSelection(mCurXZ);
						dismiss();
					}
				});
		mMenuView.findViewById(R.id.btn_submit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽

		setWidth(DeviceUtil.SCREEN_WIDTH);
		// 设置弹出窗体的高

		setHeight(DeviceUtil.dip2px(280));
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.bottomDialog);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Only this overload records the snapshot, so a window shown another way keeps the
		// previous one, which is 0 for each field before any showAtLocation.
		mShownSX = mCurSX;
		mShownXZ = mCurXZ;
		super.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * Returns the label, not the index, by looking up mCurSX in the rows prepareData built.
	 */
	public String getCurSX() {
		return mSX.get(mCurSX).mText;
	}

	public String getCurXZ() {
		return mXZ.get(mCurXZ).mText;
	}
	
	private void setSX(int sx) {
		if (sx != mCurSX) {
			mCurSX = sx;
		}
	}

	private void setXZ(int xz) {
		if (xz != mCurXZ) {
			mCurXZ = xz;
		}
	}
	
	public void setCurrentSX(int year){
		// A missing user, a null birthday, the text "null" or "0000-00-00" all fall back to the
		// year argument.
		if (CacheUtil.getUser() == null || CacheUtil.getUser().getBirthday() == null || "null".equals(CacheUtil.getUser().getBirthday())|| "0000-00-00".equals(CacheUtil.getUser().getBirthday())) {
			mCurSX = TianGanDizhiShengXiaoAndXZ
			.getAnimalYearIndex(year);
		} else {
			String birthday = CacheUtil.getUser().getBirthday();
			// The birthday is split on '-' and its first field is parsed as the year; a
			// non-numeric first field, including an empty string, throws NumberFormatException.
			mCurSX = TianGanDizhiShengXiaoAndXZ.getAnimalYearIndex(Integer.parseInt(birthday.split("-")[0]));
		}
	}
	
	public void setCurrentXZ(int month, int day){
		if (CacheUtil.getUser() == null || CacheUtil.getUser().getBirthday() == null || "null".equals(CacheUtil.getUser().getBirthday())|| "0000-00-00".equals(CacheUtil.getUser().getBirthday())) {
			mCurXZ = TianGanDizhiShengXiaoAndXZ.getConstellationIndex(month,
					day);
		} else {
			String birthday = CacheUtil.getUser().getBirthday();
			// The second and third fields are read as month and day; a birthday with fewer than
			// three '-' separated fields throws ArrayIndexOutOfBoundsException.
			mCurXZ = TianGanDizhiShengXiaoAndXZ.getConstellationIndex(Integer.parseInt(birthday.split("-")[1]),Integer.parseInt(birthday.split("-")[2]));
		}
	}

	private void prepareData() {
		for (int i = 0; i < 12; i++) {
			mSX.add(new TextInfo(i, SX_NAME[i]));
		}

		for (int i = 0; i < 12; i++) {
			mXZ.add(new TextInfo(i, XZ_NAME[i]));
		}

		((WheelTextAdapter) mSXWheel.getAdapter()).setData(mSX);
		((WheelTextAdapter) mXZWheel.getAdapter()).setData(mXZ);
		
		// Today's date is the fallback; Calendar.MONTH counts January as 0, so 1 is added before
		// the month is passed on.
		setCurrentSX(Calendar.getInstance().get(Calendar.YEAR));
		setCurrentXZ(Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar
				.getInstance().get(Calendar.DAY_OF_MONTH));
		// The selections are set only after both indices are final, so each wheel opens on its
		// computed row.
		mSXWheel.setSelection(mCurSX);
		mXZWheel.setSelection(mCurXZ);

	}

	private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {
		@Override
		public void onEndFling(TosGallery v) {
			int pos = v.getSelectedItemPosition();

			// pos indexes mSX directly, and that row's mIndex equals pos because prepareData
			// numbered the rows in order.
			if (v == mSXWheel) {
				TextInfo info = mSX.get(pos);
				setSX(info.mIndex);

			} else if (v == mXZWheel) {
				// The same holds for mXZ, so the stored index equals the wheel position.
				TextInfo info = mXZ.get(pos);
				setXZ(info.mIndex);
			}
		}
	};

	/**
	 * One row: its label and the index stored when that row is chosen.
	 */
	protected class TextInfo {
		public int mIndex;

		public String mText;

		public TextInfo(int index, String text) {
			mIndex = index;
			mText = text;
		}
	}

	/**
	 * Supplies centred black TextViews for the wheels, 35 dp high (converted to pixels) and full
	 * width, unless setItemSize changes the size.
	 */
	protected class WheelTextAdapter extends BaseAdapter {
		ArrayList<TextInfo> mData = null;

		int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;

		int mHeight = 35;

		Context mContext = null;

		public WheelTextAdapter(Context context) {
			mContext = context;

			mHeight = DeviceUtil.dip2px(mHeight);
		}

		public void setData(ArrayList<TextInfo> data) {
			mData = data;
			notifyDataSetChanged();
		}

		/**
		 * Width is taken in pixels and height in dp; only views created later pick up the new
		 * size.
		 */
		public void setItemSize(int width, int height) {
			mWidth = width;
			mHeight = DeviceUtil.dip2px(height);
		}

		@Override
		public int getCount() {
			// Returning zero before setData keeps a wheel empty instead of reading a null list.
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = null;
			// New views are sized and styled once; reused views only get new text and colour.
			if (convertView == null) {
				convertView = new TextView(mContext);
				convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth,
						mHeight));
				textView = (TextView) convertView;
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				textView.setTextColor(0xFF000000);
			}

			if (textView == null)
				textView = (TextView) convertView;

			TextInfo info = mData.get(position);
			textView.setText(info.mText);
			textView.setTextColor(0xFF000000);

			return convertView;
		}
	}
}
