package com.cylatra.autonews.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers: decode sampling, blurring and turning camera photos upright.
 */
public class ImageUtil {
	/** Blurs work on a copy this many times smaller than the source. */
	private static final int BLUR_SCALE = 8;
	private static final int BLUR_RADIUS = 4;

	/**
	 * The largest power of two by which a width x height image can be divided while staying at
	 * least reqWidth x reqHeight (BitmapFactory.Options.inSampleSize).
	 */
	public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/** A blurred, smaller copy of the bitmap; the source is left as it is. */
	public static Drawable getBlurDrawable(Context context, Bitmap bitmap) {
		int width = Math.max(1, bitmap.getWidth() / BLUR_SCALE);
		int height = Math.max(1, bitmap.getHeight() / BLUR_SCALE);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (small == bitmap || !small.isMutable()) {
			small = small.copy(Bitmap.Config.ARGB_8888, true);
		}
		blur(small);
		return new BitmapDrawable(context.getResources(), small);
	}

	/**
	 * A blurred copy of the drawable, or null when it has no size. The drawable itself (often
	 * one on screen) is not touched: a copy of it is drawn.
	 */
	public static Drawable getBlurDrawable(Context context, Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return getBlurDrawable(context, ((BitmapDrawable) drawable).getBitmap());
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0 || drawable.getConstantState() == null) {
			return null;
		}
		Drawable copy = drawable.getConstantState().newDrawable(context.getResources());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		copy.setBounds(0, 0, width, height);
		copy.draw(new Canvas(bitmap));
		Drawable result = getBlurDrawable(context, bitmap);
		bitmap.recycle();
		return result;
	}

	/**
	 * Turns the camera photo at path upright: when its EXIF orientation says it is rotated, the
	 * file is rewritten rotated.
	 */
	public static void needRotate(String path) throws IOException {
		int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		int degrees;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degrees = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degrees = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degrees = 270;
			break;
		default:
			return;
		}
		Bitmap src = BitmapFactory.decodeFile(path);
		if (src == null) {
			throw new IOException("cannot decode " + path);
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		if (rotated != src) {
			src.recycle();
		}
		OutputStream os = new BufferedOutputStream(new FileOutputStream(path));
		try {
			rotated.compress(Bitmap.CompressFormat.JPEG, 100, os);
		} finally {
			os.close();
			rotated.recycle();
		}
	}

	/** Two box-blur passes (rows, then columns) in place. */
	private static void blur(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] out = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		boxBlur(pixels, out, w, h, 1, w);
		boxBlur(out, pixels, h, w, w, 1);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	/**
	 * Averages each pixel with its BLUR_RADIUS neighbours along one direction. lines x length
	 * pixels; step is the index distance between neighbours, lineStep between lines.
	 */
	private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, count = 0;
				int from = Math.max(0, i - BLUR_RADIUS);
				int to = Math.min(length - 1, i + BLUR_RADIUS);
				for (int k = from; k <= to; k++) {
					int c = in[base + k * step];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					count++;
				}
				out[base + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
			}
		}
	}
}
