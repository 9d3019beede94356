package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's bar entry (a chart renderer that can't be had here): one bar's
 * value and the index of the x label it stands at.
 */
public class BarEntry {
	private final float val;
	private final int xIndex;

	public BarEntry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}
}
