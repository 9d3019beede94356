/*
 * The constructor only stores the path, bitmap and listener. execute() then runs doInBackground on
 * a worker thread, which compresses the bitmap into the file at quality 100. onPostExecute hands
 * the result and the path to the listener on the main thread. A failed compress or write deletes
 * the file, so no half-written JPEG is left.
 */
package com.cylatra.autonews.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a Bitmap to a JPEG file off the main thread and tells the listener, on the main thread,
 * whether it worked.
 */
public class WriteFileTask extends AsyncTask<Void, Void, Boolean> {
	private String mPath;
	private Bitmap mBitmap;
	private OnDownloadListener mListener;

	public WriteFileTask(String path, Bitmap bitmap, OnDownloadListener listener) {
		mPath = path;
		mBitmap = bitmap;
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File file = new File(mPath);
		file.getParentFile().mkdirs();
		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(file));
			boolean ok = mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			// Flushing here pushes the buffered bytes out while an error can still be caught and
			// reported as a failure; errors on close are only printed.
			os.flush();
			if (!ok) {
				file.delete();
			}
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The listener may be null, in which case the result is simply dropped.
		if (mListener != null) {
			mListener.afterDownload(result, mPath);
		}
	}

	public interface OnDownloadListener {
		void afterDownload(boolean success, String path);
	}
}
