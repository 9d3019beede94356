package com.cylatra.autonews.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * A Gallery that tells an {@link OnEndFlingListener} when the selection has settled after the
 * user flings, drags or taps it, or after the selection is set from code. Rows use the inherited
 * {@link Gallery.LayoutParams}, so {@code new TosGallery.LayoutParams(w, h)} works.
 */
public class TosGallery extends Gallery {

	/**
	 * Called once the gallery stops on a row; read the row with getSelectedItemPosition().
	 */
	public interface OnEndFlingListener {
		void onEndFling(TosGallery v);
	}

	private OnEndFlingListener mOnEndFlingListener;

	/** True while a finger is on the gallery. */
	private boolean mTouching;

	/** A selection change seen while the finger was down, reported when it lifts. */
	private boolean mPendingEnd;

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Selection callbacks wait until a fling has stopped instead of firing on every row.
		setCallbackDuringFling(false);
		super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (mTouching) {
					mPendingEnd = true;
				} else {
					fireEndFling();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void setOnEndFlingListener(OnEndFlingListener listener) {
		mOnEndFlingListener = listener;
	}

	/**
	 * Gallery moves a fling or the settling after a drag by reposting a step with post(). Here
	 * each step waits for the next display frame, so the movement keeps pace with drawing and a
	 * host with a stepped clock (Robolectric) sees time pass between steps.
	 */
	@Override
	public boolean post(Runnable action) {
		postOnAnimation(action);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mTouching = true;
		}
		boolean handled = super.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTouching = false;
			// A slow drag has already moved the selection while the finger was down; a fling
			// reports through the selection listener when it stops.
			if (mPendingEnd) {
				fireEndFling();
			}
		}
		return handled;
	}

	private void fireEndFling() {
		mPendingEnd = false;
		if (mOnEndFlingListener != null && getSelectedItemPosition() != INVALID_POSITION) {
			mOnEndFlingListener.onEndFling(this);
		}
	}
}
