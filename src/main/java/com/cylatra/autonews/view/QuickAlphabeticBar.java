package com.cylatra.autonews.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.cylatra.autonews.view.stickylistheaders.ExpandableStickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The brand list's letter bar: shows the sections of the alpha indexer from top to bottom in list
 * order (the first character of each). Touching or sliding over one moves the list to that
 * section's first row and shows the section's name in the big letter button until the finger
 * lifts.
 */
public class QuickAlphabeticBar extends View {

	private Button mLetterButton;

	private ExpandableStickyListHeadersListView mListView;

	private HashMap<String, Integer> mAlphaIndexer;

	/** The indexer's keys ordered by their list position. */
	private final List<String> mLetters = new ArrayList<String>();

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** Text size the letters are not drawn above, in px. */
	private final float mMaxTextSize;

	/** The letter under the finger, -1 when not touched. */
	private int mChoose = -1;

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
		mPaint.setColor(0xFF666666);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * The button that shows the chosen letter big while the bar is touched; hidden otherwise.
	 */
	public void init(Button letterButton) {
		mLetterButton = letterButton;
		mLetterButton.setVisibility(View.GONE);
	}

	public void setListView(ExpandableStickyListHeadersListView listView) {
		mListView = listView;
	}

	/**
	 * Section name to the list position of its first row.
	 */
	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		mAlphaIndexer = alphaIndexer;
		mLetters.clear();
		if (alphaIndexer != null) {
			mLetters.addAll(alphaIndexer.keySet());
			Collections.sort(mLetters, new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					return mAlphaIndexer.get(a).compareTo(mAlphaIndexer.get(b));
				}
			});
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mLetters.size();
		if (count == 0) {
			return;
		}
		float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) count;
		mPaint.setTextSize(Math.min(mMaxTextSize, cell * 0.8f));
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float baseline = cell / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
		for (int i = 0; i < count; i++) {
			mPaint.setFakeBoldText(i == mChoose);
			canvas.drawText(mLetters.get(i).substring(0, 1), x, getPaddingTop() + cell * i + baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = mLetters.size();
		if (count == 0) {
			return super.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			if (mLetterButton != null) {
				mLetterButton.setVisibility(View.GONE);
			}
			invalidate();
			return true;
		}
		if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int index = (int) ((event.getY() - getPaddingTop()) * count / height);
		index = Math.max(0, Math.min(index, count - 1));
		if (index != mChoose) {
			mChoose = index;
			String letter = mLetters.get(index);
			if (mListView != null) {
				mListView.setSelection(mAlphaIndexer.get(letter));
			}
			if (mLetterButton != null) {
				mLetterButton.setText(letter);
				mLetterButton.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		return true;
	}
}
