package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's y-axis labels settings (a chart renderer that can't be had here):
 * how many steps the value axis has; the stand-in chart draws a horizontal grid line at each.
 */
public class YLabels {
	private int labelCount = 6;

	public void setLabelCount(int labelCount) {
		this.labelCount = labelCount;
	}

	public int getLabelCount() {
		return labelCount;
	}
}
