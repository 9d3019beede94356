package com.umeng.update;

/**
 * Stand-in for Umeng's update description (an update service that can't be had here). This
 * stand-in never finds a newer version, so it never describes one: listeners get null.
 */
public class UpdateResponse {
}
