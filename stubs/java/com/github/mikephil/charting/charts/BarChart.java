package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

/**
 * Stand-in for MPAndroidChart's bar chart (a chart renderer that can't be had here): it keeps the
 * data it is given and draws plain bars of its values, one group per x label with the data sets'
 * bars side by side in their colours, from zero up to the largest value. Around them it draws the
 * horizontal grid (one line per y-label step, with the step values on the left), the grey grid
 * background when asked, and the x labels below. animateY grows the bars upwards. Values,
 * shadows, vertical grid, border, legend and description are not drawn, and the chart takes no
 * touch input: those setters only accept their setting.
 */
public class BarChart extends View {
	private static final int GRID_BACKGROUND_COLOR = Color.rgb(240, 240, 240);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final XLabels xLabels = new XLabels();
	private final YLabels yLabels = new YLabels();
	private BarData data;
	private boolean drawHorizontalGrid = true;
	private boolean drawGridBackground = true;
	private int gridColor = Color.GRAY;
	/** Share of each bar's height drawn, 0 to 1; animateY runs it up. */
	private float phaseY = 1f;

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setData(BarData data) {
		this.data = data;
		invalidate();
	}

	public XLabels getXLabels() {
		return xLabels;
	}

	public YLabels getYLabels() {
		return yLabels;
	}

	public void setDrawHorizontalGrid(boolean enabled) {
		drawHorizontalGrid = enabled;
		invalidate();
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
		invalidate();
	}

	public void setGridColor(int color) {
		gridColor = color;
		invalidate();
	}

	/**
	 * Grows the bars from zero to their values over the given time.
	 */
	public void animateY(int durationMillis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phaseY = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	public void setDrawValuesForWholeStack(boolean enabled) {
	}

	public void setDrawValueAboveBar(boolean enabled) {
	}

	public void setDrawYValues(boolean enabled) {
	}

	public void setDrawBarShadow(boolean enabled) {
	}

	public void setDrawVerticalGrid(boolean enabled) {
	}

	public void setDrawLegend(boolean enabled) {
	}

	public void setDrawBorder(boolean enabled) {
	}

	public void setDescription(String description) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
	}

	public void setTouchEnabled(boolean enabled) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data == null || data.getXVals().isEmpty()) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		float textSize = 10 * density;
		float left = getPaddingLeft() + 30 * density;
		float top = getPaddingTop() + 10 * density;
		float right = getWidth() - getPaddingRight() - 10 * density;
		float bottom = getHeight() - getPaddingBottom() - textSize - 8 * density;
		if (right <= left || bottom <= top) {
			return;
		}
		float max = 0;
		for (BarDataSet set : data.getDataSets()) {
			for (BarEntry entry : set.getYVals()) {
				max = Math.max(max, entry.getVal());
			}
		}
		int steps = Math.max(1, yLabels.getLabelCount());
		// The axis top is the largest value rounded up to a whole number of steps.
		float step = (float) Math.max(1, Math.ceil(max / steps));
		float axisMax = step * steps;

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		if (drawGridBackground) {
			paint.setColor(GRID_BACKGROUND_COLOR);
			canvas.drawRect(left, top, right, bottom, paint);
		}
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= steps; i++) {
			float y = bottom - (bottom - top) * i / steps;
			if (drawHorizontalGrid) {
				paint.setColor(gridColor);
				canvas.drawLine(left, y, right, y, paint);
			}
			paint.setColor(Color.DKGRAY);
			canvas.drawText(String.valueOf(Math.round(step * i)), left - 4 * density,
					y + textSize / 3, paint);
		}

		int groups = data.getXVals().size();
		int sets = Math.max(1, data.getDataSets().size());
		float groupWidth = (right - left) / groups;
		float barWidth = groupWidth * 0.8f / sets;
		for (int s = 0; s < data.getDataSets().size(); s++) {
			BarDataSet set = data.getDataSets().get(s);
			paint.setColor(set.getColor());
			for (BarEntry entry : set.getYVals()) {
				float x = left + entry.getXIndex() * groupWidth + groupWidth * 0.1f + s * barWidth;
				float height = (bottom - top) * entry.getVal() / axisMax * phaseY;
				canvas.drawRect(x, bottom - height, x + barWidth, bottom, paint);
			}
		}

		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(xLabels.isCenterXLabelText() ? Paint.Align.CENTER : Paint.Align.LEFT);
		for (int i = 0; i < groups; i++) {
			float x = left + i * groupWidth + (xLabels.isCenterXLabelText() ? groupWidth / 2 : 0);
			canvas.drawText(data.getXVals().get(i), x, bottom + textSize + 4 * density, paint);
		}
	}
}
