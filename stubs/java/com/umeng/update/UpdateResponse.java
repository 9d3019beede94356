package com.umeng.update;

/**
 * Stand-in for Umeng's update description (an update service that can't be had here): handed to
 * the listener when a newer version exists. The app reads none of its details, so it holds none.
 */
public class UpdateResponse {
}
