/*
 * Draws a touch ripple on a button. A touch-down stores the finger point. Each onDraw paints a
 * circle there that grows a fixed step per frame while its center slides toward the button's
 * middle, and calls invalidate for the next frame until the radius reaches height / 1.8. A release
 * inside the bounds calls the stored click listener directly from onTouchEvent; a release outside,
 * or a loss of focus, clears the point. The constructor reads flags from app-namespace XML
 * attributes and may start a bounce-in animation.
 */
package com.cylatra.autonews.view.fab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class FloatButton extends Button {

    protected int mRippleColorBG = Color.parseColor("#ffe1c6");
    protected int mRippleColor = Color.parseColor("#b2ffe1c6");

    /**
     * Number of frames the ripple takes to grow and to move its center; higher values make it
     * slower.
     */
    protected float drawTimes = 8;

    protected View.OnClickListener onClickListener;
    protected boolean clickAfterRipple = true;

    protected float startR = 10;

    /**
     * whether the last touch ended inside the button
     */
    public boolean isLastTouch = false;

    /**
     * x and y hold the touch-down point, with -1 meaning no ripple; xR and yR are the center drawn
     * in the current frame.
     */
    protected float x = -1;
    protected float y = -1;
    protected float xR = -1;
    protected float yR = -1;
    protected float radius = startR;

    private Paint mPaint;
    protected static final String ANDROIDXML          = "http://schemas.android.com/apk/res/android";
    protected static final String MATERIALDESIGNXML   = "http://schemas.android.com/apk/res-auto";


    public FloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // attrs is dereferenced here, so this view must be created with an AttributeSet, as when
        // it is inflated from XML.
        clickAfterRipple = attrs.getAttributeBooleanValue(MATERIALDESIGNXML, "clickAfterRipple", clickAfterRipple);
        boolean animate   = attrs.getAttributeBooleanValue(MATERIALDESIGNXML, "animate", false);

        if(animate){
            playAnimation();
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    private void playAnimation() {
        // Posted so it runs after layout, when getY and getHeight have real values; the view jumps
        // three heights below its place and bounces up to 24 dp above it over 1.5 s.
        post(new Runnable() {
            @Override
            public void run() {
                float originalY = ViewHelper.getY(FloatButton.this) - Utils.dpToPx(24f, getResources());
                ViewHelper.setY(FloatButton.this, ViewHelper.getY(FloatButton.this) + (getHeight() * 3));

                ObjectAnimator animator = ObjectAnimator.ofFloat(FloatButton.this, "y", originalY);
                animator.setInterpolator(new BounceInterpolator());
                animator.setDuration(1500);
                animator.start();
            }
        });
    }

    /**
     * Darkens mRippleColor by 30 per channel, clamped at 0: for 0xb2ffe1c6 the channels 255, 225,
     * 198 become 225, 195, 168, returned with the given alpha.
     */
    protected int makePressColor(int alpha) {
        int r = (mRippleColor >> 16) & 0xFF;
        int g = (mRippleColor >> 8) & 0xFF;
        int b = (mRippleColor >> 0) & 0xFF;

        r = r - 30 < 0 ? 0 : r-30;
        g = g - 30 < 0 ? 0 : g-30;
        b = b - 30 < 0 ? 0 : b-30;

        return Color.argb(alpha, r, g, b);
    }

    protected int makePressColor(int alpha, int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;

        return Color.argb(alpha, r, g, b);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (isEnabled()) {
            isLastTouch = true;
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                // register the x and Y
                radius = startR;
                x = event.getX();
                y = event.getY();

                xR = x;
                yR = y;

                invalidate();
            } else {
                if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    // the x and y will stay at the last point
                } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if(!(event.getX() <= getWidth() && event.getX() >= 0 && event.getY() <= getHeight() && event.getY() >= 0)) {
                        isLastTouch = false;
                        // the finger up out of the button
                        x = -1;
                        y = -1;

                        xR = x;
                        yR = y;
                    } else {
                        ++radius;
                    }
                    // the finger up in the button clicks it, whether clickAfterRipple is set or not
                    if(event.getX() <= getWidth() && event.getX() >= 0 && event.getY() <= getHeight() && event.getY() >= 0) {
                        if(onClickListener != null) {
                            onClickListener.onClick(this);
                        }
                    }
                    invalidate();
                }
            }
        }

        // Every event is consumed, even when the button is disabled, and super is not called, so
        // clicks reach the listener only through this method.
        return true;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if(x != -1) {
            mPaint.setColor(mRippleColorBG);

            if(radius * 1.8 >= getHeight()) {
                // Already draw all up circle, clear the click point
                x = -1;
                y = -1;

                xR = x;
                yR = y;

                radius = startR;
                super.onDraw(canvas);
            } else {
                mPaint.setColor(mRippleColor);

                canvas.drawCircle(xR, yR, radius, mPaint);

                int halfW = getWidth()/2;
                int halfH = getHeight()/2;

                // The step uses the fixed touch point, not xR, so the center moves the same amount
                // each frame: a touch at x = 10 on a 100-wide button moves it 5 px per frame
                // toward 50, and the checks below stop it at the middle.
                float xDis = (halfW - x)/drawTimes;
                float yDis = (halfH - y)/drawTimes;

                xR += xDis;
                yR += yDis;

                if((xDis > 0 && halfW < xR) || (xDis < 0 && halfW > xR)) {
                    xR = halfW;
                }
                if((yDis > 0 && halfH < yR) || (yDis < 0 && halfH > yR))  {
                    yR = halfH;
                }

                // Each frame adds (height / 1.8 - startR) / drawTimes: with height 90, startR 10
                // and drawTimes 8 that is 5, so the radius goes 10, 15, ... and reaches 50, where
                // 50 * 1.8 >= 90 ends the ripple after 8 frames.
                float dis = (getHeight()/(float)1.8 - startR)/drawTimes;

                radius += dis;

                super.onDraw(canvas);
                invalidate();
            }
        } else {
            super.onDraw(canvas);
        }
    }

    public void isAnimate(boolean isAnimate){
        if(isAnimate){
            playAnimation();
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if(!gainFocus) {
            // Lose Focus, clear the color and ripple
            x = -1;
            y = -1;
            xR = x;
            yR = y;
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        onClickListener = l;
    }

    /**
     * The background color keeps the full value, while the ripple uses the same RGB at alpha 70.
     */
    public void setRippleColor(int color) {
        mRippleColorBG = color;
        mRippleColor = makePressColor(70, color);
    }

    public int getRippleColor() {
        // Falls back to the darkened color at full alpha only when mRippleColor is 0.
        return mRippleColor != 0 ? mRippleColor : makePressColor(255);
    }

    public void setRippleSpeed(float speed) {
        drawTimes = speed;
    }

    public float getRippleSpeed() {
        return drawTimes;
    }

    public void setClickAfterRipple(boolean clickAfterRipple) {
        this.clickAfterRipple = clickAfterRipple;
    }

    public boolean getClickAfterRipple() {
        return this.clickAfterRipple;
    }
}
