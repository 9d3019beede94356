package com.cylatra.autonews.view.ptr;

/**
 * refresh view
 * 
 */
public interface PtrUIHandler {

    /**
     * Reset UI to default
     * 
     * @param frame
     */
    void onUIReset(PtrFrameLayout frame);
    
    /**
     * Prepare for refresh
     * 
     * @param frame
     */
    void onUIRefreshPrepare(PtrFrameLayout frame);
    
    /**
     * Start to refresh
     * 
     * @param frame
     */
    void onUIRefreshBegin(PtrFrameLayout frame);
    
    /**
     * Refresh complete
     * 
     * @param frame
     */
    void onUIRefreshComplete(PtrFrameLayout frame);
    
    /**
     * The offset changed
     * 
     * @param frame
     * @param fire  if action is down and trigger refresh
     * @param mode 
     * @param offset
     * @param percent the percent of the header height compare to offset
     * @param lastPercent the percent of the header height compare to offset
     */
    void onUIPositionChange(PtrFrameLayout frame, boolean fire, byte mode, int offset, int lastPos, float percent, float lastPercent);
    
}
