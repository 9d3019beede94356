/*
 * Draws a pull-to-refresh header whose height follows the finger. setMotionEvent, which needs
 * ACTION_DOWN before any ACTION_MOVE, sets the start and end Y values and resizes the view through
 * its own layout params. onDraw reads those values: a foreground circle with a scaled cat grows
 * with the drag. Past a threshold it becomes a color-blended background with alternating cat
 * frames. After release or toRefresh, a file bitmap and three falling clouds are drawn, and
 * invalidate redraws every frame. resetStatus collapses everything back to height 0.
 */
package com.cylatra.autonews.view.pulltorefresh.internal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cylatra.autonews.R;
import com.cylatra.autonews.utils.BitMapUtils;

public class CustomLoadingLayout extends View {
	private Context mContext;

	// 前景色
	private String mColorForeground = "#abe2ff";
	// 最大高度
	private float mEndHeight;

	/**
	 * Finger Y at down and latest move. Both set to -1 by toRefresh means refresh was entered
	 * without a drag.
	 */
	private float mStartPos;
	private float mEndPos;
	/**
	 * Y at which the inner circle began growing; -1 means it is not yet recorded.
	 */
	private float mSecStartPos = -1;
	private int mMargin;
	private boolean mActionUP;
	private Matrix mMatrixCat;
	private Matrix mMatrixFire;
	private int mFireLeftOffset;

	// Y轴坐标
	private float[] mCloudTop;
	// X轴坐标
	private float[] mCloudLeft;

	private Paint mPaint;
	/**
	 * The view's height is driven only through this object, which getLayoutParams returns. Its
	 * height starts at 0.
	 */
	private RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, 0);

	private Bitmap mCloudLarge;
	private Bitmap mCloudSmall;
	private Bitmap mCloudSmall2;

	private Bitmap mFileLarge;
	private Bitmap mFileSmall;
	private Bitmap mCat1;
	private Bitmap mCat2;

	/**
	 * Counts draws in the refresh state. The cat frame switches every 10 draws: counts 0–9 show
	 * cat1 and 10–19 show cat2.
	 */
	private int mCount = 0;

	public CustomLoadingLayout(Context context) {
		this(context, null);
	}

	public CustomLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init();
	}
	
	public float getEndHeight() {
		return mEndHeight;
	}

	private void init() {
		mContext = getContext();
		mCloudLeft = new float[3];
		mCloudTop = new float[3];
		mMatrixCat = new Matrix();
		mMatrixFire = new Matrix();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		Resources res = mContext.getResources();

		// Cloud X positions sit at a quarter, half and three quarters of the screen width, not of
		// the view width.
		mWidth = res.getDisplayMetrics().widthPixels;

		mCloudLarge = BitmapFactory.decodeResource(res, R.drawable.cloud_large);
		mCloudSmall = BitmapFactory.decodeResource(res, R.drawable.cloud_small);
		mCloudSmall2 = BitmapFactory
				.decodeResource(res, R.drawable.cloud_small);
		mFileLarge = BitmapFactory.decodeResource(res, R.drawable.file_large);
		mFileSmall = BitmapFactory.decodeResource(res, R.drawable.file_small);
		mCat1 = BitmapFactory.decodeResource(res, R.drawable.cat1);
		mCat2 = BitmapFactory.decodeResource(res, R.drawable.cat2);

		mMargin = res.getDimensionPixelSize(R.dimen.dimens_5);
		mFireLeftOffset = res.getDimensionPixelSize(R.dimen.dimens_6);

		mCloudLeft[0] = mWidth / 4f;
		mCloudLeft[1] = mWidth / 2f;
		mCloudLeft[2] = mWidth * 3 / 4f;

		// Resting height while refreshing, and the base of the 1.5× drag cap. A cat 60 px tall
		// gives 120, with a cap of 180.
		mEndHeight = mCat1.getHeight() * 2f;

		lp.height = 0;
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		resetTop();
	}
	
	@Override
	@ViewDebug.ExportedProperty(deepExport = true, prefix = "layout_")
	public ViewGroup.LayoutParams getLayoutParams() {
		return lp;
	}

	/**
	 * Clouds start at different tops (-150, 0, -60), so they enter the view at different times.
	 */
	private void resetTop() {
		resetTop1();
		resetTop2();
		resetTop3();
	}

	private void resetTop1() {
		mCloudTop[0] = -150;
	}

	private void resetTop2() {
		mCloudTop[1] = 0;
	}

	private void resetTop3() {
		mCloudTop[2] = -60;
	}

	@Override
	protected void onAttachedToWindow() {
		// Setting height 0 before attaching makes the header start collapsed.
		lp.height = 0;
		setLayoutParams(lp);
		super.onAttachedToWindow();
	}

	public void setMotionEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			resetTop();
			resetStatus();
			mStartPos = ev.getY();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mActionUP = true;
			float max = mEndHeight;
			// 松手后逐步收回到最大高度
			if (mEndPos - mStartPos > max) {
				float sub = mEndPos - mStartPos;
				float time = (sub - max) / 200;
				while (sub >= max) {
					lp.height = (int) sub;
					setLayoutParams(lp);
					sub -= time;
				}
				if (sub > max) {
					lp.height = (int) max;
					setLayoutParams(lp);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mEndPos = ev.getY();
			// Drag distance is capped at 1.5 × mEndHeight. With height 120, start 100 and finger
			// at 400, the distance of 300 is cut to 180, so mEndPos becomes 280.
			if (mEndPos - mStartPos > mEndHeight * 1.5f) {
				mEndPos = mStartPos + mEndHeight * 1.5f;
			}
			lp.height = (int) (mEndPos - mStartPos);
			setLayoutParams(lp);
			break;
		default:
			break;
		}
	}

	private int mWidth;

	/**
	 * With both positions at -1, onDraw uses a fixed radius above the refresh threshold. mActionUP
	 * turns on the clouds and file at once.
	 */
	public void toRefresh() {
		mStartPos = -1;
		mEndPos = -1;
		mSecStartPos = -1;
		mActionUP = true;
		lp.height = (int) mEndHeight;
		setLayoutParams(lp);
	}

	public void resetStatus() {
		mStartPos = 0;
		mEndPos = 0;
		mSecStartPos = -1;
		mActionUP = false;
		process = 0;

		// process goes back to 0 so the next refresh blends its color from the start again.
		setBackgroundColor(Color.parseColor(mColorBG));
		lp.height = 0;
		setLayoutParams(lp);
		invalidate();
	}

	public void setEndScroll() {
		resetStatus();
	}

	// 变色时间
	private int mTimes = 50;
	/**
	 * Color blend fraction, clamped to 0..1. It grows by 1/mTimes on each refresh draw, so 50
	 * draws reach full color.
	 */
	float process = 0;

	// 背景色
	private String mColorBG = "#ffffff";

	@Override
	protected void onDraw(Canvas canvas) {
		// This local R hides the resource class inside onDraw; it is the circle's full radius,
		// 0.75 × cat height.
		float R = mCat1.getHeight() * 0.75f;

		// 圆的半径，toRefresh() 后直接进入刷新状态
		float now = 1 + mMargin * 2 + R;
		if (mEndPos != -1 || mStartPos != -1) {
			// The radius is half the drag, so a 100 px pull gives a radius of 50.
			now = (mEndPos - mStartPos) / 2;
		}

		int X = getWidth() / 2;
		int Y = getHeight() / 2;

		boolean hasRefresh = false;
		// The threshold is 2 × margin + R. With a 60 px cat and a 10 px margin it is 65, so pulls
		// over 130 px enter the refresh state.
		if (now > (mMargin * 2 + R)) {
			canvas.drawColor(BitMapUtils.changeColor(mColorForeground, "#cfeeff",
					process));
			process += (float) 1 / mTimes;
			if (process > 1f) {
				process = 1f;
			}
			hasRefresh = true;
			mCount++;
		} else {
			setBackgroundColor(Color.parseColor(mColorBG));
		}
		
		if (now > R) {
			now = R;
		}

		if (!hasRefresh) {
			mPaint.setColor(Color.parseColor(mColorForeground));
			canvas.drawCircle(X, Y, now, mPaint);
		}

		// Between 0 and 1 once now is clamped to R; it scales the cat with the circle.
		float scale = now / R;

		// Once the circle reaches a quarter of R, a background-colored circle is drawn over it,
		// offset up-left. It grows from zero with further drag.
		if (now >= R / 4 && !hasRefresh) {
			if (mSecStartPos == -1) {
				mSecStartPos = mEndPos;
			}
			float subNow = (mEndPos - mSecStartPos) / 2 * 1.1f;

			mPaint.setColor(Color.parseColor(mColorBG));
			canvas.drawCircle(X - mMargin * scale, Y - mMargin * scale, subNow,
					mPaint);
		}

		int catW = mCat1.getWidth() / 2;
		int catH = mCat1.getHeight() / 2;

		if (!mActionUP) {
			mMatrixCat.setScale(scale, scale, catW, catH);
			mMatrixCat.postTranslate(X - catW, Y - catH);
		} else {
			int fileW = mFileLarge.getWidth() / 2;
			int fileH = mFileLarge.getHeight() / 2;
			int catHY = (mCat1.getHeight() + mFileLarge.getHeight()) / 2;
			mMatrixCat.setTranslate(X - catW, Y - catHY);
			mMatrixFire.setTranslate(X - fileW + mFireLeftOffset, catH - fileH
					+ Y + mMargin / 2);
		}
		if (hasRefresh || mActionUP) {
			if (mCount / 10 % 2 == 0) {
				canvas.drawBitmap(mCat1, mMatrixCat, mPaint);
				if (mActionUP) {
					canvas.drawBitmap(mFileLarge, mMatrixFire, mPaint);
				}
			} else {
				canvas.drawBitmap(mCat2, mMatrixCat, mPaint);
				if (mActionUP) {
					canvas.drawBitmap(mFileSmall, mMatrixFire, mPaint);
				}
			}
		} else {
			canvas.drawBitmap(mCat1, mMatrixCat, mPaint);
		}

		if (mActionUP) {
			canvas.drawBitmap(mCloudSmall, mCloudLeft[0] - mCloudSmall.getWidth() * 1.5f,
					mCloudTop[0], mPaint);
			// Clouds fall by mMargin per frame, the middle one at 0.55×. Each resets to its start
			// top once it passes mEndHeight plus its own height.
			mCloudTop[0] += mMargin;
			if (mCloudTop[0] > mEndHeight + mCloudSmall.getHeight()) {
				resetTop1();
			}

			canvas.drawBitmap(mCloudSmall2,
					mCloudLeft[1] - mCloudSmall2.getWidth() / 2, mCloudTop[1],
					mPaint);
			mCloudTop[1] += mMargin * 1.1 / 2;
			if (mCloudTop[1] > mEndHeight + mCloudSmall2.getHeight()) {
				resetTop2();
			}

			canvas.drawBitmap(mCloudLarge,
					mCloudLeft[2] - mCloudLarge.getWidth() / 2, mCloudTop[2],
					mPaint);
			mCloudTop[2] += mMargin;
			if (mCloudTop[2] > mEndHeight + mCloudLarge.getHeight()) {
				resetTop3();
			}

			// Requesting another draw keeps the animation running for as long as mActionUP stays
			// true.
			invalidate();
		}
		super.onDraw(canvas);
	}
}
