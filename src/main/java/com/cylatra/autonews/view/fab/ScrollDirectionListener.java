/*
 * Callbacks for a scroll that has turned downward or upward.
 */
package com.cylatra.autonews.view.fab;

public interface ScrollDirectionListener {

    void onScrollDown();

    void onScrollUp();
}
