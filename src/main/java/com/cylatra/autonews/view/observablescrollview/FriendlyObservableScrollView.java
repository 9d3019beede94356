/*
 * Extends the observable scroll view with a switch that stops it from scrolling. While the switch
 * is on, touches are neither intercepted from children nor handled by the scroll view itself.
 */
package com.cylatra.autonews.view.observablescrollview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * This is for customizing scroll view's behavior.
 */
public class FriendlyObservableScrollView extends ObservableScrollView {

    /**
     * Set only through disableScroll and read on each touch event; it defaults to false, so
     * scrolling starts enabled.
     */
    private boolean mDisableScroll = false;

    public FriendlyObservableScrollView(Context context) {
        super(context);
    }

    public FriendlyObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FriendlyObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void disableScroll(boolean disable) {
        mDisableScroll = disable;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A null event is also passed straight to the children rather than given to the parent
        // logic.
        if (mDisableScroll || ev == null) {
            // Do not intercept touch event to let the child consume event.
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }
    
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true claims the event without calling super, so the scroll view's own drag
        // handling never runs.
        if (mDisableScroll) {
            // Do not intercept touch event
            return true;
        }
        
        return super.onTouchEvent(ev);
    }
}
