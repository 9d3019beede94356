/*
 * Draws one slider thumb bitmap and remembers where it was last drawn, so RangeBar can hit-test
 * touches and place its popup. doDraw stores the position and draws; draw records an enlarged
 * touch rectangle, which isInTargetZone checks. Hit-testing therefore reflects only the last frame
 * and finds nothing before the first draw. The running flag is a plain pressed marker set by
 * RangeBar's touch handling and read by its clamping and popup logic; nothing animates.
 */
package com.cylatra.autonews.view.rangebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.cylatra.autonews.R;

public class ThumbDrawable extends Drawable {

    private Bitmap mBitmap;
    private final Paint mPaint;

    private boolean mRunning;

    private int mLeft;
    private int mTopY;

    private int mTopOffset;
    private int mClickOffset;

    private Rect mRect = new Rect();

    public ThumbDrawable(Context c, int drawableId) {
        mBitmap = BitmapFactory.decodeResource(c.getResources(), drawableId);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mTopOffset = c.getResources().getDimensionPixelSize(R.dimen.dimens_8);
        mClickOffset = c.getResources().getDimensionPixelSize(R.dimen.dimens_10);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    public void animateToPressed() {
        mRunning = true;
    }

    public void animateToNormal() {
        mRunning = false;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public int getLeft() {
        return mLeft;
    }
    /**
     * Shifts the thumb down by mTopOffset from the top that RangeBar passes, then draws.
     */
    public void doDraw(int left, int top, Canvas c) {
        mTopY = mTopOffset + top;
        mLeft = left;
        draw(c);
    }


    @Override
    public void draw(Canvas canvas) {

        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, mLeft, mTopY, mPaint);
            // The touch area extends mClickOffset past each side and twice that above and below,
            // so a thumb is easier to grab vertically.
            mRect.set(mLeft - mClickOffset, mTopY - mClickOffset * 2, mLeft + mBitmap.getWidth() + mClickOffset, mTopY + mBitmap.getHeight() + mClickOffset * 2);
        }
    }



    @Override
    public void setAlpha(int alpha) {
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return android.graphics.PixelFormat.TRANSLUCENT;
    }

    public boolean isInTargetZone(int x, int y) {
        return mRect.contains(x, y);
    }

}
