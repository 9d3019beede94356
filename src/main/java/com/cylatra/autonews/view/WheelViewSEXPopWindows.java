/*
 * Shows a bottom popup holding one wheel of two text rows and tracks which row is chosen. The
 * constructor inflates the layout and attaches a WheelTextAdapter and the fling listener;
 * prepareData then fills the rows and sets the starting row from the cached user or the default.
 * Each finished fling writes the row index into mCurSX. showAtLocation snapshots that value so
 * Cancel can put it back, while Submit keeps it. Callers read the result through getCurSX after
 * the window closes.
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
import com.cylatra.autonews.view.wheel.TosGallery;
import com.cylatra.autonews.view.wheel.WheelView;

import java.util.ArrayList;

/**
 * 性别滚轮选择器
 */
public class WheelViewSEXPopWindows extends PopupWindow {
    /**
     * Row labels in wheel order; a label's position here becomes its TextInfo index, which is the
     * value getCurSX returns.
     */
    private static final String[] SX_NAME = {"\u7537", "\u5973"};

    ArrayList<TextInfo> mXZ = new ArrayList<TextInfo>();

    ArrayList<TextInfo> mSX = new ArrayList<TextInfo>();

    WheelView mSXWheel = null;

    /**
     * Index of the chosen row, 0 or 1; it starts at 0 and setCurrentSX replaces it during
     * construction.
     */
    int mCurSX = 0;

    /**
     * The row chosen when the window was last shown, which Cancel puts back.
     */
    int mShownSX;

    private LayoutInflater inflater;

    private View mMenuView;

    public WheelViewSEXPopWindows(Context context) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popupwindow_whelldate_sex, null);
        mSXWheel = (WheelView) mMenuView.findViewById(R.id.wheel_sx);

        mSXWheel.setVisibility(View.VISIBLE);


        // In this class, a scroll of the wheel reaches mCurSX only through this listener, so
        // without it the choice would never change.
        mSXWheel.setOnEndFlingListener(mListener);

        mSXWheel.setSoundEffectsEnabled(true);

        // The adapter must be set before prepareData, which casts getAdapter() back to
        // WheelTextAdapter to hand it the rows.
        mSXWheel.setAdapter(new WheelTextAdapter(context));

        prepareData();

        // The last fling has already stored the choice in mCurSX; Cancel puts back the row the
        // window was shown with before it dismisses, Submit only dismisses. Callers read getCurSX
        // after the window closes.
        mMenuView.findViewById(R.id.btn_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restoring the field alone would leave the wheel showing the flung row,
                        // so the selection is moved back too.
                        setSX(mShownSX);
                        mSXWheel.setSelection(mCurSX);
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

        setHeight(DeviceUtil.dip2px(160));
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
        // Only this overload records the snapshot, so a window opened another way keeps the last
        // snapshot, which is 0 before any showAtLocation.
        mShownSX = mCurSX;
        super.showAtLocation(parent, gravity, x, y);
    }

    public int getCurSX() {
        return mCurSX;
    }

    private void setSX(int sx) {
        if (sx != mCurSX) {
            mCurSX = sx;
        }
    }

    public void setCurrentSX(int sex) {
        // With no cached user, or a stored sex of -1, the argument is kept; during construction
        // that argument is mCurSX itself, so the row stays 0.
        if (CacheUtil.getUser() == null || CacheUtil.getUser().getSex() == -1) {
            mCurSX = sex;

        } else {
            // 用户性别1对应第一项，其余对应第二项
            int sexs = CacheUtil.getUser().getSex();
            mCurSX = sexs == 1 ? 0 : 1;
        }

    }

    private void prepareData() {
        for (int i = 0; i < SX_NAME.length; i++) {
            mSX.add(new TextInfo(i, SX_NAME[i]));
        }

        ((WheelTextAdapter) mSXWheel.getAdapter()).setData(mSX);

        // Runs after the rows are set and before setSelection, so the wheel opens on the row
        // chosen here.
        setCurrentSX(mCurSX);

        mSXWheel.setSelection(mCurSX);

    }

    private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {
        @Override
        public void onEndFling(TosGallery v) {
            // The position maps straight to the row's TextInfo, whose mIndex equals the position
            // because prepareData numbered the rows in order.
            int pos = v.getSelectedItemPosition();

            if (v == mSXWheel) {
                TextInfo info = mSX.get(pos);
                setSX(info.mIndex);

            }
        }
    };


    /**
     * One wheel row: its label and the index stored when that row is chosen.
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
     * Feeds TextInfo labels to the wheel as centred black TextViews sized mWidth by mHeight.
     */
    protected class WheelTextAdapter extends BaseAdapter {
        ArrayList<TextInfo> mData = null;

        int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;

        /**
         * Row height in dp until the constructor converts it to pixels with DeviceUtil.dip2px.
         */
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
         * Width is used as given in pixels and height is converted from dp; only views created
         * afterwards get the new size, because getView sets layout params on new views alone.
         */
        public void setItemSize(int width, int height) {
            mWidth = width;
            mHeight = DeviceUtil.dip2px(height);
        }

        @Override
        public int getCount() {
            // Returning zero before setData keeps the wheel empty instead of reading a null list.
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
            // New views get their size, gravity and text size once; reused views keep those and
            // only receive fresh text.
            if (convertView == null) {
                convertView = new TextView(mContext);
                convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth, mHeight));
                textView = (TextView) convertView;
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                textView.setTextColor(0xFF000000);
            }

            if (textView == null)
                textView = (TextView) convertView;

            // Safe only once mData is set; before that getCount returns 0, so the wheel asks for
            // no positions.
            TextInfo info = mData.get(position);
            textView.setText(info.mText);
            textView.setTextColor(0xFF000000);

            return convertView;
        }
    }
}
