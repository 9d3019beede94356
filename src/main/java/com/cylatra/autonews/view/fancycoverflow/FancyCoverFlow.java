package com.cylatra.autonews.view.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery drawn as a cover flow: the further an item is from the centre, the more it fades,
 * loses colour, shrinks and turns, reaching the unselected values at the action distance.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	/**
	 * As action distance: half the widths of this view and the item, so only the centred item is
	 * shown untouched.
	 */
	public static final int ACTION_DISTANCE_AUTO = Integer.MAX_VALUE;

	private float mUnselectedAlpha = 1.0f;
	private float mUnselectedSaturation = 1.0f;
	private float mUnselectedScale = 1.0f;
	private int mMaxRotation;
	/**
	 * Where scaled items are anchored: 0 top, 0.5 centre, 1 bottom.
	 */
	private float mScaleDownGravity = 0.5f;
	private int mActionDistance = ACTION_DISTANCE_AUTO;

	private final Camera mCamera = new Camera();
	private final Paint mSaturationPaint = new Paint();
	private final ColorMatrix mColorMatrix = new ColorMatrix();

	public FancyCoverFlow(Context context) {
		this(context, null);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		super.setUnselectedAlpha(unselectedAlpha);
		mUnselectedAlpha = unselectedAlpha;
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
		mUnselectedSaturation = unselectedSaturation;
	}

	public void setUnselectedScale(float unselectedScale) {
		mUnselectedScale = unselectedScale;
	}

	/**
	 * Degrees an item is turned about its vertical axis at the action distance.
	 */
	public void setMaxRotation(int maxRotation) {
		mMaxRotation = maxRotation;
	}

	public void setScaleDownGravity(float scaleDownGravity) {
		mScaleDownGravity = scaleDownGravity;
	}

	/**
	 * Distance in pixels from the centre at which the unselected values are reached in full, or
	 * ACTION_DISTANCE_AUTO.
	 */
	public void setActionDistance(int actionDistance) {
		mActionDistance = actionDistance;
	}

	/**
	 * From -1 (an action distance or more to the left) through 0 (centred) to 1.
	 */
	private float effectsAmount(View child) {
		int center = getWidth() / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		float actionDistance = mActionDistance == ACTION_DISTANCE_AUTO ? (getWidth() + child.getWidth()) / 2.0f
				: mActionDistance;
		return Math.min(1.0f, Math.max(-1.0f, (childCenter - center) / actionDistance));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float amount = effectsAmount(child);
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		if (mUnselectedAlpha != 1) {
			t.setAlpha((mUnselectedAlpha - 1) * Math.abs(amount) + 1);
		}
		Matrix matrix = t.getMatrix();
		if (mMaxRotation != 0) {
			mCamera.save();
			mCamera.rotateY(-amount * mMaxRotation);
			mCamera.getMatrix(matrix);
			mCamera.restore();
			matrix.preTranslate(-child.getWidth() / 2.0f, -child.getHeight() / 2.0f);
			matrix.postTranslate(child.getWidth() / 2.0f, child.getHeight() / 2.0f);
		}
		if (mUnselectedScale != 1) {
			float zoom = (mUnselectedScale - 1) * Math.abs(amount) + 1;
			float anchorX = child.getWidth() / 2.0f;
			float anchorY = child.getHeight() * mScaleDownGravity;
			matrix.preTranslate(-anchorX, -anchorY);
			matrix.postScale(zoom, zoom);
			matrix.postTranslate(anchorX, anchorY);
		}
		return true;
	}

	/**
	 * Draws unselected items through a saturation filter.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (mUnselectedSaturation == 1) {
			return super.drawChild(canvas, child, drawingTime);
		}
		float saturation = (mUnselectedSaturation - 1) * Math.abs(effectsAmount(child)) + 1;
		mColorMatrix.setSaturation(saturation);
		mSaturationPaint.setColorFilter(new ColorMatrixColorFilter(mColorMatrix));
		int count = canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(),
				mSaturationPaint);
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return result;
	}
}
