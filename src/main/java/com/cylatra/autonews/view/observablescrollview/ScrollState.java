package com.cylatra.autonews.view.observablescrollview;

/**
 * You can listen ScrollView's scroll events.
 */
public enum ScrollState {
    /**
     * Passed to onUpOrCancelMotionEvent when a touch gesture ends.
     */
    STOP, UP, DOWN
}
