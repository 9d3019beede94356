/*
 * Keeps the API 16 View.postOnAnimation call inside one static helper marked TargetApi(16).
 */
package com.cylatra.autonews.view.potoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}
