/*
 * Shows a car model's overall evaluation: two total scores as text and rating bars, a comment, and
 * a grouped bar chart of per-item scores. All of it comes from a BrandEvaluation passed in the
 * intent, and no request is made. onCreate runs initUI, onAction and setData in that order,
 * because each step uses views or data found by the one before. The "more" row opens
 * BrandModelEvaluationActivity with the BrandModel from the intent.
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.BrandEvaluation;
import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.domain.Param;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.utils.ConstantUtil;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.XLabels;

import java.util.ArrayList;

/** 品牌车型详情----综合评估 */
public class BrandModDetailEvaluationActivity extends BaseNetWorkActivity {

	public static final String TAG = "BrandModEvaluationActivity";

	private BrandEvaluation brandEvaluation;
	private BrandModel brandModel;
	private RatingBar nfBar;
	private RatingBar zjBar;
	private TextView nfTextView;
	private TextView zjTextView;
	private TextView commentTextView;
	private BarChart mChart;
	/**
	 * Per-item scores shown as the first bar set; their names are not used as labels.
	 */
	private ArrayList<Param> nfscore;
	/**
	 * Per-item scores shown as the second bar set; their names become the x labels.
	 */
	private ArrayList<Param> exportscore;
	private LinearLayout moreLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.open_next, R.anim.close_main);
		setContentView(R.layout.brandmodels_evaluation_detail);
		PageName = ConstantUtil.SimpleZol;
		initUI();
		onAction();
		setData();
	}

	@SuppressLint("InflateParams")
	private void initUI() {
		initTitleBarWithStringBtn(getString(R.string.text_zhbx), null);
		// Views and data are looked up only when extras are present.
		if (getIntent().getExtras() != null) {
			brandEvaluation = (BrandEvaluation) getIntent().getExtras()
					.getSerializable(ConstantUtil.INTENT_INFO1);
			brandModel = (BrandModel) getIntent().getExtras()
					.getSerializable(ConstantUtil.INTENT_INFO2);
			loadingView = (LoadingLayout) findViewById(R.id.loadingview);
			mChart = (BarChart) findViewById(R.id.chart);
			commentTextView = (TextView) findViewById(R.id.comment);
			nfscore = brandEvaluation.getNfScore();
			exportscore = brandEvaluation.getExpertScore();
			nfBar = (RatingBar) findViewById(R.id.nfbar);
			zjBar = (RatingBar) findViewById(R.id.zjbar);
			nfTextView = (TextView) findViewById(R.id.nfcount);
			zjTextView = (TextView) findViewById(R.id.excount);
			moreLayout = (LinearLayout) findViewById(R.id.layoutmore);
		}
	}

	private void onAction() {
		moreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						BrandModelEvaluationActivity.class);
				intent.putExtra(ConstantUtil.INTENT_INFO1, brandModel);
				startActivity(intent);

			}
		});
	}

	@SuppressLint("UseValueOf")
	private void setData() {
		initChartData();
		nfTextView.setText(brandEvaluation.getNftotalScore()
				+ getString(R.string.text_fen));
		zjTextView.setText(brandEvaluation.getExtotalScore()
				+ getString(R.string.text_fen));
		commentTextView.setText(getString(R.string.text_mgs)
				+ brandEvaluation.getComment());
		nfBar.setProgress(new Double(brandEvaluation.getNftotalScore())
				.intValue());
		zjBar.setProgress(new Double(brandEvaluation.getExtotalScore())
				.intValue());
	}

	/**
	 * The chart is display-only: touch, zoom and drag are off, and only the y axis animates, over
	 * 1000 ms.
	 */
	private void initChartData() {
		mChart.setDrawHorizontalGrid(true);
		mChart.setDrawValuesForWholeStack(false);
		mChart.setDrawValueAboveBar(false);
		mChart.setDrawYValues(false);
		mChart.setDrawBarShadow(false);
		mChart.setDescription("");
		mChart.setDrawVerticalGrid(false);
		mChart.setDrawGridBackground(false);
		mChart.setGridColor(getResources().getColor(
				R.color.brand_list_divider_color));
		mChart.setBackgroundColor(getResources().getColor(
				R.color.brand_list_head_bg_color));
		mChart.setDrawLegend(false);
		mChart.setDrawBorder(false);
		mChart.setPinchZoom(false);
		mChart.setScaleEnabled(false);
		mChart.setDragEnabled(false);
		mChart.setDoubleTapToZoomEnabled(false);
		mChart.setTouchEnabled(false);
		XLabels xl = mChart.getXLabels();
		xl.setCenterXLabelText(true);
		xl.setSpaceBetweenLabels(0);
		xl.setPosition(XLabels.XLabelPosition.BOTTOM);
		// 设置Y轴有5个刻度
		mChart.getYLabels().setLabelCount(5);
		mChart.setData(getGenerateData());
		mChart.animateY(1000);

	}

	@SuppressLint("UseValueOf")
	private BarData getGenerateData() {
		ArrayList<BarEntry> exYVals1 = new ArrayList<BarEntry>();
		ArrayList<BarEntry> nfYVals1 = new ArrayList<BarEntry>();
		ArrayList<String> xVals = new ArrayList<String>();
		int nfIndex = 0;
		int exIndex = 0;
		for (Param p : nfscore) {
			nfYVals1.add(new BarEntry(new Double(p.getValue()).intValue(),
					nfIndex));
			nfIndex++;
		}
		for (Param p : exportscore) {
			exYVals1.add(new BarEntry(new Double(p.getValue()).intValue(),
					exIndex));
			xVals.add(p.getName());
			exIndex++;
		}

		// The set labels are null because the legend is turned off.
		BarDataSet nf = new BarDataSet(nfYVals1, null);
		nf.setColor(getResources().getColor(R.color.brand_progress_wypf));
		BarDataSet ex = new BarDataSet(exYVals1, null);
		ex.setColor(getResources().getColor(R.color.brand_progress_zjpf));
		ArrayList<BarDataSet> sets = new ArrayList<BarDataSet>();
		sets.add(nf);
		sets.add(ex);
		return new BarData(xVals, sets);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}

	@Override
	protected void networkCallBack(AsyncTaskMessage message) {

	}
}
