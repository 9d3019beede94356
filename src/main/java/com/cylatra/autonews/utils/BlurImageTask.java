/*
 * Blurs a Bitmap or Drawable off the UI thread through ImageUtil.getBlurDrawable, then hands the
 * blurred Drawable to an OnBlurListener on the UI thread once the task finishes; the constructor
 * takes the context, source image and listener before execute is called.
 */
package com.cylatra.autonews.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

public class BlurImageTask extends AsyncTask<Void, Void, Drawable> {

	private Object mData; /* Bitmap/Drawable */
	private Context mContext;
	private OnBlurListener mListener;

	public BlurImageTask(Context context, Object data, OnBlurListener listener) {
		mData = data;
		mContext = context;
		mListener = listener;
	}

	@Override
	protected Drawable doInBackground(Void... params) {
		Drawable drawable = null;
		if (mData == null) {
			return null;
		}
		if (mData instanceof Bitmap) {
			drawable = ImageUtil.getBlurDrawable(mContext, (Bitmap) mData);
		} else if (mData instanceof Drawable) {
			drawable = ImageUtil.getBlurDrawable(mContext, (Drawable) mData);
		}
		return drawable;
	}

	@Override
	protected void onPostExecute(Drawable result) {
		super.onPostExecute(result);
		// The callback is skipped, with no other signal, when the source was null, was neither a
		// Bitmap nor a Drawable, or blurred to null.
		if (mListener != null && result != null) {
			mListener.afterBlur(result);
		}

	}

	public interface OnBlurListener {
		void afterBlur(Drawable drawable);
	}
}
