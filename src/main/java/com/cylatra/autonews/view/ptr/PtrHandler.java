package com.cylatra.autonews.view.ptr;

import android.view.View;

/**
 * Decides whether a pull may start a refresh, and starts it.
 */
public interface PtrHandler {

    /**
     * Check can do refresh or not. For example the content is empty or the first child is in view.
     * 
     * {
     *     return content.getScrollY() == 0;
     * }
     */
    boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content,
			View header);

    /**
     * refresh
     * 
     * @param frame
     */
    void onRefreshBegin(final PtrFrameLayout frame);
    
}
