package com.cylatra.autonews.ui.Animation;

/**
 * The row animations of an ExpandableStickyListHeadersListView; the screens only hand one to the list.
 */
public class AnimationExecutor {
}
