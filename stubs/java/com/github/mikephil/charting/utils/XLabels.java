package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's x-axis labels settings (a chart renderer that can't be had here).
 * The stand-in chart writes every label below the bars, centred under its group of bars or, when
 * not asked to centre, starting at the group's left edge.
 */
public class XLabels {

	public enum XLabelPosition {
		BOTTOM
	}

	private boolean centerXLabelText;

	/**
	 * BOTTOM is the only position, and where the labels are written anyway.
	 */
	public void setPosition(XLabelPosition position) {
	}

	public void setCenterXLabelText(boolean center) {
		this.centerXLabelText = center;
	}

	public boolean isCenterXLabelText() {
		return centerXLabelText;
	}

	/**
	 * How many labels may be skipped between two written ones; the stand-in writes every label.
	 */
	public void setSpaceBetweenLabels(int spaceCharacters) {
	}
}
