package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's bar data set (a chart renderer that can't be had here): a series
 * of bars in one colour. Its label would name it in the legend, which the stand-in chart does not
 * draw.
 */
public class BarDataSet {
	private final List<BarEntry> yVals;
	private int color = Color.rgb(140, 234, 255);

	public BarDataSet(List<BarEntry> yVals, String label) {
		this.yVals = yVals;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public List<BarEntry> getYVals() {
		return yVals;
	}
}
