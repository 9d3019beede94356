/*
 * Draws a horizontal price range slider: a track centred in the view, nine labelled stops, and two
 * thumbs whose positions are kept as pixel offsets from the track's left end. A touch that lands
 * in a thumb's hit zone marks that thumb as pressed and moves it with the finger. Each onDraw then
 * clamps the positions, paints the track with the selected span highlighted, draws the thumbs, and
 * shows or hides a popup with the price under the pressed thumb. getTextNum and getPos convert
 * between thumb x and price on a piecewise scale, and on touch-up the listener receives the two
 * prices.
 */
package com.cylatra.autonews.view.rangebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.utils.DeviceUtil;

@SuppressLint("DrawAllocation") public class RangeBar extends View {

    public static final String TAG = "RangeBar";

    /**
     * Track size in pixels; the width is the screen width less a margin, fixed at construction
     * rather than taken from the view's measured width.
     */
    private int mBgW;
    private int mBgH;

    private int mPointW;
    private int mPointH;
    private ThumbDrawable mPointLeft;
    private ThumbDrawable mPointRight;

    private Paint mPaint;

    /**
     * Track images are rendered once at track size; the green one covers the full track, and a
     * slice of the blue one marks the selected span.
     */
    private Bitmap mBgBlue;
	private Bitmap mBgGreen;
	
	private PopupWindow mPopupWindow;
	private TextView mPopText;

    /**
     * Labels drawn at the nine stop centres; getTextNum and getPos hard-code the same scale rather
     * than reading this array.
     */
    private String[] mPrices = new String[] { "5", "10", "15", "20", "25", "30", "40", "60", "100" };

    /**
     * Thumb positions as x offsets along the track, 0..mBgW after checkPos; init() resets
     * mRightPos to the track's end.
     */
    private int mLeftPos = 5;
    private int mRightPos = 18;

    /**
     * How far left of its track position each thumb is drawn, on top of half its width; getTextNum
     * adds it back.
     */
    private int mPointPosOffset;

    private int mDotMargin;
    private int mTextMargin;
    private int mTextSize;
    private float mStroke;
    /**
     * The smallest gap checkPos keeps between the two positions while a thumb is being dragged.
     */
    private int mDistance;
    private int mPointR;
    private int mPopMarginTop;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mBgW = DeviceUtil.SCREEN_WIDTH - getContext().getResources().getDimensionPixelSize(R.dimen.dimens_20);
        mPointLeft = new ThumbDrawable(getContext(), R.drawable.car_select_point);
        mPointRight = new ThumbDrawable(getContext(), R.drawable.car_select_point);
        mBgH = getContext().getResources().getDimensionPixelSize(R.dimen.dimens_8);

        NinePatchDrawable blueBg = (NinePatchDrawable)getContext().getResources().getDrawable(R.drawable.car_blue_bg);
        mBgBlue = convertDrawable2Bitmap(blueBg, mBgW, mBgH);

        NinePatchDrawable greenBg = (NinePatchDrawable)getContext().getResources().getDrawable(R.drawable.car_green_bg);
        mBgGreen = convertDrawable2Bitmap(greenBg, mBgW, mBgH);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPointPosOffset = getContext().getResources().getDimensionPixelSize(R.dimen.dimens_9);

        mDotMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dimens_20);
        mTextMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dimens_40);
        mTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.text_size_3);
        mStroke = getContext().getResources().getDimensionPixelSize(R.dimen.dimens_2);
        mDistance = getContext().getResources().getDimensionPixelSize(R.dimen.dimens_40);
        mPointR = getContext().getResources().getDimensionPixelSize(R.dimen.dimens_2);
        mPopMarginTop = getContext().getResources().getDimensionPixelSize(R.dimen.dimens_118);

        // The right thumb starts at the end of the track, while mLeftPos keeps its initial 5.
        mRightPos = mBgW;

        mPointW = mPointLeft.getIntrinsicWidth();
        mPointH = mPointLeft.getIntrinsicHeight();

    }

    /**
     * Renders the drawable stretched to w by h into a new bitmap, using RGB_565 only when the
     * drawable reports itself opaque and ARGB_8888 otherwise, so transparency survives.
     */
    public static Bitmap convertDrawable2Bitmap(Drawable drawable, int w, int h) {
        Bitmap bitmap = Bitmap
                .createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public void setStartPrice(final int left, final int right) {
        // Posted so that getWidth() inside getPos() sees the measured width rather than 0.
        // getPos() gives an x in the view, so the track's centring offset comes off again.
        post(new Runnable() {
            
            @Override
            public void run() {
                mLeftPos = getPos(left) - (getWidth() - mBgW) / 2;
                mRightPos = getPos(right) - (getWidth() - mBgW) / 2;
                
                invalidate();
            }
        });
    }
    
	private void showPopupWindow(int x) {
		// Built on the first call and reused; it is not focusable and does not take outside
		// touches, so the slider keeps the gesture.
		if (mPopupWindow == null) {
			Context c = getContext();
			mPopText = new TextView(c);
			mPopText.setBackgroundResource(R.drawable.car_propmt_point);
			mPopText.setPadding(0, 0, 0, c.getResources()
			.getDimensionPixelSize(R.dimen.dimens_6));
			mPopText.setTextColor(Color.WHITE);
			mPopText.setGravity(Gravity.CENTER);
			mPopupWindow = new PopupWindow(mPopText, c.getResources()
			.getDimensionPixelSize(R.dimen.dimens_32), c
			.getResources().getDimensionPixelSize(R.dimen.dimens_43));

			mPopupWindow.setFocusable(false);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			
		}
		
		int num = getTextNum(x);
		String textNum = String.valueOf(num);
		
		// Reset to 16sp on each call because the 100+ case shrinks it to 12sp.
		mPopText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// A value above 100 only happens when getTextNum returns 110, past the last stop.
		if (num > 100) {
			textNum = "100+";
			mPopText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
		
		mPopText.setText(textNum);
		
		// An open popup is moved with update, where -1 keeps its current width and height.
		if (mPopupWindow.isShowing()) {
		    mPopupWindow.update(x, mPopMarginTop, -1, -1);
		} else {
		    mPopupWindow.showAtLocation(this, Gravity.TOP | Gravity.LEFT, x, mPopMarginTop);
		}
	}
	
	/**
	 * Maps a thumb's drawn left x to the price, rounded to a whole one, on a piecewise scale. The
	 * first five slots cover 5..30, and one slot each covers 30..40, 40..60 and 60..100. With
	 * mBgW=900, sub=100 and bothSides=50, len=300 gives pos 2 and 25*250/500+5 = 17.5, so 18.
	 */
	public int getTextNum(int x){
        int width = getWidth();
        float left = (width - mBgW)/2;
        // Shifts from the thumb's left edge to its position on the track, which onDraw draws
        // mPointPosOffset to the right of the thumb's centre.
        float len =  x - left + mPointW/2 + mPointPosOffset;
        float sub = mBgW/9.0f;
        float bothSides =  sub/2;
        int price;
        // Before the first stop's centre the price is 0; past the last stop it is 110, which
        // showPopupWindow shows as 100+.
        if(len < bothSides){
            price = 0;
        }else if(len > mBgW - bothSides){
            price = 110;
        }else{
            // Finds the slot the position falls in, counted from the first stop's centre; slots 0
            // to 4 share one linear 5..30 scale. With sub=100, len=600 gives pos 5 and
            // 10*50/100+30 = 35.
            int pos = (int)((len - bothSides) / sub);
            switch (pos) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                price = Math.round(25 * (len - bothSides) / (sub * 5)) + 5;
                break;
            case 5:
                price = Math.round(10 * (len - bothSides - sub * 5) / (sub)) + 30;
                break;
            case 6:
                price = Math.round(20 * (len - bothSides - sub * 6) / (sub)) + 40;
                break;
            case 7:
                price = Math.round(40 * (len - bothSides - sub * 7) / (sub)) + 60;
                break;
            // Reached only when len sits exactly on the last stop's centre, where
            // 100*len/(mBgW-bothSides) is 100.
            default:
                price = Math.round(100 * (len) / (mBgW - bothSides));
                break;
            }
        }
        
        return price;
   }

    
    /**
     * Inverse of getTextNum(), rounded to the nearest pixel. The result includes the view's
     * centring offset. With sub=100, price 50 gives 10*100/20+50+600+left = 700+left.
     */
    public int getPos(int price){
                int width = getWidth();
                float left = (width - mBgW)/2;
                
                float sub = mBgW/9.0f;
                float bothSides =  sub/2;
                int r;
                // The branches test from the top, so each price lands in the highest band whose
                // start it reaches, matching getTextNum's slots. With sub=100, price 100 gives
                // 40*sub/40+bothSides+7*sub = 850+left, the last stop's centre.
                if (price >= 60) {
	                    r = Math.round((price - 60) * sub / 40 + bothSides + sub * 7 + left);
	                }else if(price >= 40){
	                    r = Math.round((price - 40)*sub/20 + bothSides + sub*6 + left);
	                }else if(price >= 30){
	                    r = Math.round((price - 30)*sub/10 + bothSides + sub*5 + left);
	                }else if(price >= 5){
	                    r = Math.round((price - 5)*(sub*5)/25 + bothSides + left);
	                }else {
	                    r = Math.round((price)*(mBgW - bothSides)/100 + left);
	                }
                 
                 return r;
     }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes both spec sizes whatever the mode, so wrap_content fills the space the parent
        // offers.
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    private void checkPos() {

        // While one thumb is pressed and the gap is under mDistance, the other thumb is pushed
        // along, and near an end of the track the pressed thumb is pushed back instead. With
        // mBgW=900 and mDistance=40, dragging the left thumb to 880 sets the right thumb to 920,
        // so the left becomes 860 and the final clamp brings the right to 900.
        if (mRightPos - mLeftPos < mDistance) {
            if (mPointLeft.isRunning()) {
                mRightPos = mLeftPos + mDistance;
                
                if ( mRightPos > mBgW) {
                    mLeftPos = mBgW - mDistance;
                }
                
            } else if (mPointRight.isRunning()) {
                mLeftPos = mRightPos - mDistance;
                if (mLeftPos < 0) {
                    mRightPos = mDistance;
                }
            }
        }

        // The final clamp keeps both positions on the track, which the blue slice in onDraw relies
        // on.
        if (mLeftPos < 0) {
            mLeftPos = 0;
        }
        
        if (mRightPos > mBgW) {
            mRightPos = mBgW;
        }
    }
    
    private void setPopLocation() {
    	// Runs on every draw; if both thumbs are pressed, the left thumb's call comes second, so
    	// its price is the one shown.
    	if (mPointRight.isRunning()) {
    		showPopupWindow(mPointRight.getLeft());
    	} 
    	
    	if (mPointLeft.isRunning()) {
    		showPopupWindow(mPointLeft.getLeft());
    	}
    	
    	if (!mPointLeft.isRunning() && !mPointRight.isRunning()) {
    		if (mPopupWindow != null) mPopupWindow.dismiss();
    	}
    	
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        if (height <= 0 || width <= 0) {
            return;
        }

        // The track is centred horizontally, with its top a fifth of the way down the view.
        int left = (width - mBgW) / 2;
        int top = height / 5;
        
        checkPos();
        
        canvas.drawBitmap(mBgGreen, left, top, mPaint);

        int tmpW = mRightPos - mLeftPos;
        // Bitmap.createBitmap rejects a zero or negative width, so touching thumbs still get a
        // one-pixel slice.
        if (tmpW <= 0) tmpW = 1;
        Bitmap tmp = Bitmap.createBitmap(mBgBlue, mLeftPos, 0, tmpW, mBgH);
        canvas.drawBitmap(tmp, mLeftPos + left, top, mPaint);

        float sub = mBgW/9.0f;
        float bothSides =  sub/2;
        for (int i = 0; i < mPrices.length; i++) {
            drawPrice(canvas, i, left, top + mBgH, sub, bothSides);
        }

        // Each thumb is drawn centred mPointPosOffset left of its track position, the same x that
        // getTextNum and the listener call undo.
        int pointLeft = mLeftPos + left - mPointW / 2 - mPointPosOffset;
        int pointTop = top - mPointH / 2;
        int pointLeft2 = mRightPos + left - mPointW / 2 - mPointPosOffset;
        
        // Keeps the left thumb from drawing more than a third of its width past the track's left
        // edge.
        if (pointLeft < left - mPointW / 3) {
            pointLeft = left - mPointW / 3;
        }

        mPointLeft.doDraw(pointLeft, pointTop, canvas);
        mPointRight.doDraw(pointLeft2, pointTop, canvas);
        setPopLocation();
    }

    private void drawPrice(Canvas canvas, int pos, int left, int bitmapBottom, float sub, float bothSides) {
        // Stop centres sit half a slot in from the left and one slot apart: with sub=100, stop 0
        // is at left+50 and stop 8 at left+850.
        float textLeft = left + bothSides + pos * sub;
        mPaint.setColor(Color.parseColor("#9c9c9c"));
        mPaint.setTextSize(mTextSize);
        canvas.drawCircle(textLeft, mDotMargin + bitmapBottom, mPointR, mPaint);
        
        float len = mPaint.measureText(mPrices[pos]);
        mPaint.setColor(Color.parseColor("#444444"));
        canvas.drawText(mPrices[pos], textLeft - len / 2, mTextMargin + bitmapBottom, mPaint);
        
        // Draws a white divider across the track's height at each stop, shifted left by half the
        // stroke width.
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setStrokeWidth(mStroke);
        canvas.drawLine(textLeft - mStroke/2, bitmapBottom - mBgH, textLeft - mStroke/2, bitmapBottom, mPaint);
    }

    @SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Equals the track's left edge, since the green bitmap is mBgW wide.
        int left = (getWidth() - mBgGreen.getWidth()) / 2;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Hit zones come from the thumbs' last draw; a touch inside one marks that thumb
                // pressed and shows its price.
                if (mPointLeft.isInTargetZone((int) event.getX(), (int) event.getY())) {
                    mPointLeft.animateToPressed();
                    showPopupWindow(mPointLeft.getLeft());
                }

                if (mPointRight.isInTargetZone((int) event.getX(), (int) event.getY())) {
                    mPointRight.animateToPressed();
                    showPopupWindow(mPointRight.getLeft());
                }

                invalidate();

                // Keeps a scrolling parent from taking the gesture while a thumb may be dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // On release, a thumb still under the finger takes the finger's track position.
                // Both thumbs are then unpressed, so checkPos's gap rule no longer applies on the
                // next draw.
                if (mPointLeft.isInTargetZone((int) event.getX(), (int) event.getY())) {
                    mLeftPos = (int) (event.getX() - left);
                }
                mPointLeft.animateToNormal();

                if (mPointRight.isInTargetZone((int) event.getX(), (int) event.getY())) {
                    mRightPos = (int) (event.getX() - left);
                }
                mPointRight.animateToNormal();
                
                invalidate();
                // invalidate() only schedules a redraw, so the prices come from the positions just
                // set, each given as the left x that onDraw draws its thumb at.
                if (mListener != null)
                	mListener.onIndexChangeListener(this, getTextNum(mLeftPos + left - mPointW / 2 - mPointPosOffset),
                			getTextNum(mRightPos + left - mPointW / 2 - mPointPosOffset));

                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // A thumb moves only while the finger stays in its hit zone, which follows the
                // thumb on each redraw.
                if (mPointLeft.isInTargetZone((int) event.getX(), (int) event.getY())) {
                    mLeftPos = (int) (event.getX() - left);
                }

                if (mPointRight.isInTargetZone((int) event.getX(), (int) event.getY())) {
                    mRightPos = (int) (event.getX() - left);
                }
                invalidate();

                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        // Always consumes the event, so the whole gesture arrives here.
        return true;
    }

    private OnRangeBarChangeListener mListener;
    
    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }
    
    public interface OnRangeBarChangeListener {
        
        public void onIndexChangeListener(RangeBar rangeBar, int low, int high);

    }
}
