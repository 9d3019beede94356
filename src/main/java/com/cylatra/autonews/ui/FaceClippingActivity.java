/*
 * Lets the user pick a photo, frame it by dragging and pinch-zooming, then saves a square of the
 * screen as a JPEG and returns its path. onCreate opens the single-choice gallery at once.
 * onActivityResult decodes the chosen file, possibly subsampled, and centres it on a canvas at
 * least as large as the app area. initFaceView then hands that canvas to a touch listener, which
 * edits the shared matrix shown by the ImageView. The title-bar button calls shotFace, which crops
 * a fixed square of the window. A cancelled or undecodable pick closes the screen.
 */
package com.cylatra.autonews.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.ui.base.BaseActivity;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.DeviceUtil;
import com.cylatra.autonews.utils.ImageUtil;
import com.cylatra.autonews.utils.MyLogUtil;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能描述：裁剪活动
 * 
 */
public class FaceClippingActivity extends BaseActivity {
	private ImageView face;
	private Bitmap bitmap;
	/**
	 * Snapshot taken when a finger goes down; each move rebuilds matrix from it, so a drag or zoom
	 * is measured from the gesture's start rather than added up per event.
	 */
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;
	/**
	 * One of NONE, DRAG or ZOOM; it decides what ACTION_MOVE does.
	 */
	private int mode = 0;
	private Matrix matrix = new Matrix();
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private String facePath;
	/**
	 * Running size of the image after zooms, checked against imageWidth/imageHeight when a finger
	 * lifts so the image cannot stay smaller than its starting size.
	 */
	private float tempWidth;
	private float tempHeight;
	private float scale;
	private float imageWidth;
	private float imageHeight;
	/**
	 * Height of the decoded source; during zoom it is only written to the log.
	 */
	private int bitmap_height_reality = 0;
	/**
	 * Set by a zoom move so the next finger-up applies the minimum-size check once.
	 */
	private boolean isFirst = false;
	/**
	 * -1 means no zoom height has been measured yet.
	 */
	private float current_zoom_height = -1;// 存储当前缩放后的高度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.overridePendingTransition(R.anim.open_next, R.anim.close_main);
		setContentView(R.layout.faceclipping);
		PageName = ConstantUtil.Face;
		initTitleBarWithStringBtn("头像设置", "使用");
		// shotFace runs first so facePath is set, or null on failure, before it is put in the
		// result.
		bar_right_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				shotFace();
				Intent data = new Intent();
				data.putExtra(ConstantUtil.INTENT_PATH, facePath);
				// The saved path goes back under "i8" with result 210; a failed JPEG write sends
				// no path.
				setResult(ConstantUtil.RESULT_TAKE_PICTURE, data);
				finish();
				FaceClippingActivity.this.overridePendingTransition(R.anim.open_main, R.anim.close_next);
			}
		});

		// The image view stays empty until onActivityResult receives a pick.
		Intent intent = new Intent(mContext, GallerySingleChoiceActivity.class);
		startActivityForResult(intent, ConstantUtil.REQUEST_CHOOSE_PICTURE);

		face = (ImageView) findViewById(R.id.imageview);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ConstantUtil.REQUEST_CHOOSE_PICTURE:
			if (resultCode == ConstantUtil.RESULT_CHOOSE_PICTURE) {
				String photoPath = data.getStringExtra(ConstantUtil.INTENT_PATH);
				MyLogUtil.e("photoPath " + photoPath);

				// A missing path closes the screen, as does any result code other than a pick.
				if (photoPath != null) {
					face.setImageBitmap(null);
					// The view is cleared before recycling so it never draws a recycled bitmap,
					// and a second pick does not keep two canvases in memory.
					if (bitmap != null) {
						bitmap.recycle();
						bitmap = null;
					}
					int width = 0;
					int height = 0;

					BitmapFactory.Options optionsSrc = new BitmapFactory.Options();
					// The first decode reads only the dimensions.
					optionsSrc.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(photoPath, optionsSrc);
					MyLogUtil.e("outWidth = " + optionsSrc.outWidth);
					MyLogUtil.e("outHeight = " + optionsSrc.outHeight);

					int appInnerHeight = DeviceUtil.getAppInnerHeight(this);
					// Portrait or square images are fitted to the app's inner height, landscape
					// ones to the screen width. For example, a 3000x4000 photo with an inner
					// height of 1600 targets 1200x1600, and calculateInSampleSize picks the decode
					// step from those sizes. Images already within bounds decode at full size.
					if (optionsSrc.outHeight >= optionsSrc.outWidth) {
						if (optionsSrc.outHeight > appInnerHeight) {
							height = appInnerHeight;
							width = optionsSrc.outWidth * appInnerHeight / optionsSrc.outHeight;
							optionsSrc.inSampleSize = ImageUtil.calculateInSampleSize(optionsSrc.outWidth,
									optionsSrc.outHeight, width, height);
						} else {
							optionsSrc.inSampleSize = 1;
						}
					} else {
						if (optionsSrc.outWidth > DeviceUtil.SCREEN_WIDTH) {
							width = DeviceUtil.SCREEN_WIDTH;
							height = optionsSrc.outHeight * DeviceUtil.SCREEN_WIDTH / optionsSrc.outWidth;
							optionsSrc.inSampleSize = ImageUtil.calculateInSampleSize(optionsSrc.outWidth,
									optionsSrc.outHeight, width, height);
						} else {
							optionsSrc.inSampleSize = 1;
						}
					}

					MyLogUtil.i("finalWidth = " + width);
					MyLogUtil.i("finalHeight = " + height);

					optionsSrc.inJustDecodeBounds = false;
					optionsSrc.inPurgeable = true;

					Bitmap src = BitmapFactory.decodeFile(photoPath, optionsSrc);
					if (src == null) {
						// A file that cannot be decoded leaves nothing to crop, so the screen closes.
						finish();
						overridePendingTransition(R.anim.open_main, R.anim.close_next);
						break;
					}

					// After a real decode, outWidth and outHeight hold the sampled size, not the
					// file's size.
					bitmap_height_reality = optionsSrc.outHeight;
					MyLogUtil.d("optionsSrc.outWidth = " + optionsSrc.outWidth);
					MyLogUtil.d("optionsSrc.outHeight = " + optionsSrc.outHeight);

					// Each side is the larger of the screen area and the image, so the image is
					// never clipped and small images get blank margins. For example, a 600x800
					// image in a 1080x1600 area is drawn at left 240, top 400.
					int canvasWidth = DeviceUtil.SCREEN_WIDTH >= optionsSrc.outWidth ? DeviceUtil.SCREEN_WIDTH
							: optionsSrc.outWidth;
					int canvasHeight = appInnerHeight >= optionsSrc.outHeight ? appInnerHeight : optionsSrc.outHeight;

					MyLogUtil.i("canvasWidth = " + canvasWidth);
					MyLogUtil.i("canvasHeight = " + canvasHeight);

					bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);

					int left = (canvasWidth - optionsSrc.outWidth) / 2;
					int top = (canvasHeight - optionsSrc.outHeight) / 2;

					canvas.drawBitmap(src, left, top, null);

					canvas.save(Canvas.ALL_SAVE_FLAG);
					canvas.restore();
					// The pixels now live in bitmap, so the decoded source can go.
					src.recycle();

					initFaceView();
				} else {
					finish();
					overridePendingTransition(R.anim.open_main, R.anim.close_next);
				}

			} else {
				finish();
				overridePendingTransition(R.anim.open_main, R.anim.close_next);
			}
			break;
		}
	}

	/**
	 * Shows the canvas and installs the drag and pinch listener. The canvas's own size becomes
	 * both the starting size and the lower bound for zooming.
	 */
	@SuppressLint("FloatMath")
	private void initFaceView() {
		face.setImageBitmap(bitmap);
		imageWidth = tempWidth = bitmap.getWidth();
		imageHeight = tempHeight = bitmap.getHeight();
		face.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view = (ImageView) v;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					mode = DRAG;
					break;
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
					mode = NONE;
					// For example, pinching to scale 0.5 on a 1080x1600 canvas gives 540x800,
					// below the start, so postScale by 2 about mid restores the size.
					if (isFirst) {
						tempWidth *= scale;
						tempHeight *= scale;
						if ((tempWidth < imageWidth) || (tempHeight < imageHeight)) {
							matrix.postScale(imageWidth / tempWidth, imageHeight / tempHeight, mid.x,
									mid.y);
							tempWidth = imageWidth;
							tempHeight = imageHeight;
						}
					}

					isFirst = false;
					break;
				// Fingers under 10 px apart are ignored, since the zoom ratio would be unstable.
				// Otherwise the zoom baseline and its pivot are stored.
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					if (oldDist > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						// Rebuilding from savedMatrix makes the offset relative to the touch-down
						// point.
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
					} else if (mode == ZOOM) {
						float newDist = spacing(event);
						if (newDist > 10f) {
							isFirst = true;
							// The ratio is relative to the finger spacing at the second finger
							// down, e.g. 150 px growing to 300 px gives 2.
							scale = newDist / oldDist;
							// Both branches apply the same scale about mid; only the first also
							// records the scaled view height.
							if (current_zoom_height == -1) {
								matrix.set(savedMatrix);
								matrix.postScale(scale, scale, mid.x, mid.y);
								current_zoom_height = getHeightFromMatrix(matrix, face);
							} else {
								MyLogUtil.i("current_zoom_height = " + current_zoom_height);
								double bigScale = (double) face.getHeight() / current_zoom_height;
								MyLogUtil.i("bitmap_height_reality = " + bitmap_height_reality);
								MyLogUtil.i("bigScale = " + bigScale);
								double smallHeight = bitmap_height_reality / bigScale;
								MyLogUtil.i("smallHeight = " + smallHeight);
								matrix.set(savedMatrix);
								matrix.postScale(scale, scale, mid.x, mid.y);
							}

						}
					}

					break;
				}

				// The matrix is applied after every event, including ones that leave it unchanged.
				view.setImageMatrix(matrix);

				// Returning true keeps the MOVE and UP events of the gesture coming to this
				// listener.
				return true;
			}

			// Reads pointers 0 and 1, so it is only called while two fingers are down.
			private float spacing(MotionEvent event) {
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				return FloatMath.sqrt(x * x + y * y);
			}

			private void midPoint(PointF point, MotionEvent event) {
				float x = event.getX(0) + event.getX(1);
				float y = event.getY(0) + event.getY(1);
				point.set(x / 2, y / 2);
			}
		});
	}

	/**
	 * The view height times the matrix's vertical scale, e.g. 1600 x 1.5 = 2400; translation is
	 * ignored.
	 */
	private float getHeightFromMatrix(Matrix matrix, ImageView imageview) {
		float[] values = new float[9];
		matrix.getValues(values);
		return imageview.getHeight() * values[Matrix.MSCALE_Y];
	}

	/**
	 * 功能描述：截图 <br/>
	 * 
	 */
	private void shotFace() {
		// The current time in milliseconds makes each file name distinct.
		facePath = Environment.getExternalStorageDirectory() + ConstantUtil.DIR_IMAGE + System.currentTimeMillis() + ConstantUtil.FILE_JPG;
		View shotView = getWindow().getDecorView();
		shotView.setDrawingCacheEnabled(true);
		// The crop works from a copy of the window's drawing cache.
		Bitmap screen = Bitmap.createBitmap(shotView.getDrawingCache());

		// The crop is a 320 dp square centred in the app area below the status bar and the 48 dp
		// title bar. For example, if the screen is 1080 px wide and 320 dp is 960 px, x is 60.
		int statusBarHeight = DeviceUtil.getStatusBarHeight(this);
		int titleBarHeight = DeviceUtil.dip2px(48);
		int width = DeviceUtil.dip2px(320);
		int x = (DeviceUtil.SCREEN_WIDTH - width) / 2;
		int y = (DeviceUtil.getAppInnerHeight(this) - width) / 2 + statusBarHeight + titleBarHeight;
		Bitmap bitmap = Bitmap.createBitmap(screen, x, y, width, width);
		screen.recycle();
		BufferedOutputStream bos = null;

		try {
			bos = new BufferedOutputStream(new FileOutputStream(facePath));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Throwable t) {
			t.printStackTrace();
			// A null path marks the failure, and the caller returns it as is.
			facePath = null;
		} finally {
			bitmap.recycle();
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (bitmap != null) {
			bitmap.recycle();
		}
		super.onDestroy();
	}

	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}
}
