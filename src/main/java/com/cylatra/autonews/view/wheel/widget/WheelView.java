package com.cylatra.autonews.view.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.cylatra.autonews.view.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: draws the adapter's rows for the current item and its neighbours, the current
 * one in the middle under the foreground drawable, and moves through them by dragging and
 * flinging, coming to rest on a whole row.
 */
public class WheelView extends View {

	/** Time to settle on a row after a drag or fling, in ms. */
	private static final int SCROLL_DURATION = 300;

	private AbstractWheelTextAdapter viewAdapter;

	private int visibleItems = 5;

	private int currentItem;

	/** Height of one row in px, taken from the rows in onMeasure. */
	private int itemHeight;

	/** How far the rows stand from their rest place; above 0 they are moved down. */
	private int scrollingOffset;

	private Drawable centerDrawable;

	private GradientDrawable topShadow;

	private GradientDrawable bottomShadow;

	/** Parent handed to the adapter when rows are made; never shown. */
	private final FrameLayout itemsParent;

	/** Rows of the last draw, reused as convert views. */
	private final List<View> rows = new ArrayList<View>();

	private final GestureDetector gestureDetector;

	private final Scroller scroller;

	private int lastScrollY;

	/** The scroller runs a fling rather than the settling move. */
	private boolean flinging;

	/** The user has moved the wheel and it has not come to rest yet. */
	private boolean scrollingPerformed;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new FrameLayout(context);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling or settling move; lifting the finger settles again.
				scroller.forceFinished(true);
				flinging = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				doScroll(Math.round(-distanceY));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				flinging = true;
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				removeCallbacks(scrollStep);
				postOnAnimation(scrollStep);
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		viewAdapter = adapter;
		rows.clear();
		scrollingOffset = 0;
		// The new list may be shorter; the old index is kept where it still exists.
		currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	/**
	 * The drawable laid over the current row.
	 */
	public void setWheelForeground(int resource) {
		centerDrawable = getResources().getDrawable(resource);
		invalidate();
	}

	/**
	 * Colours of the fades over the top and bottom rows, from the edge inwards.
	 */
	public void setShadowColor(int start, int middle, int end) {
		int[] colors = new int[] { start, middle, end };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		invalidate();
	}

	/**
	 * Moves to index (kept within the items) and tells the changing listeners when it differs.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		scrollingOffset = 0;
		changeCurrentItem(Math.max(0, Math.min(index, count - 1)));
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private void startScrolling() {
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrollingPerformed) {
			scrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * Moves the rows by delta px, changing the current item for every whole row passed. Returns
	 * true when the first or last item stopped the move.
	 */
	private boolean doScroll(int delta) {
		int count = getItemsCount();
		scrollingOffset += delta;
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		int offset = scrollingOffset - steps * itemHeight;
		boolean stopped = false;
		if (pos < 0 || (pos == 0 && offset > 0)) {
			pos = 0;
			offset = 0;
			stopped = true;
		} else if (pos > count - 1 || (pos == count - 1 && offset < 0)) {
			pos = count - 1;
			offset = 0;
			stopped = true;
		}
		changeCurrentItem(pos);
		scrollingOffset = offset;
		invalidate();
		return stopped;
	}

	/**
	 * Moves to the whole row nearest the middle, then reports the end of scrolling.
	 */
	private void justify() {
		flinging = false;
		int distance = -scrollingOffset;
		if (scrollingOffset > itemHeight / 2) {
			distance = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2) {
			distance = -itemHeight - scrollingOffset;
		}
		if (distance == 0) {
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		removeCallbacks(scrollStep);
		postOnAnimation(scrollStep);
	}

	/**
	 * One frame of a fling or settling move, repeated on every frame until the scroller stops.
	 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.isFinished()) {
				return;
			}
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0 && doScroll(delta) && flinging) {
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				postOnAnimation(this);
			} else if (flinging) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemHeight == 0 || getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		itemHeight = 0;
		View view = null;
		for (int i = 0; i < getItemsCount(); i++) {
			view = viewAdapter.getItem(i, view, itemsParent);
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			view.measure(sizeSpec(lp == null ? 0 : lp.width), sizeSpec(lp == null ? 0 : lp.height));
			width = Math.max(width, view.getMeasuredWidth());
			itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
		}
		width += getPaddingLeft() + getPaddingRight();
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * A row's own fixed size, or its content size for match/wrap.
	 */
	private static int sizeSpec(int size) {
		return size > 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0 || itemHeight == 0) {
			return;
		}
		int left = getPaddingLeft();
		int width = getWidth() - left - getPaddingRight();
		int centerTop = (getHeight() - itemHeight) / 2;
		int around = visibleItems / 2 + 1;
		int first = Math.max(0, currentItem - around);
		int last = Math.min(count - 1, currentItem + around);

		canvas.save();
		canvas.clipRect(left, getPaddingTop(), left + width, getHeight() - getPaddingBottom());
		for (int i = first, row = 0; i <= last; i++, row++) {
			View view = viewAdapter.getItem(i, row < rows.size() ? rows.get(row) : null, itemsParent);
			if (row < rows.size()) {
				rows.set(row, view);
			} else {
				rows.add(view);
			}
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, itemHeight);
			canvas.save();
			canvas.translate(left, centerTop + (i - currentItem) * itemHeight + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
		canvas.restore();

		if (centerDrawable != null) {
			centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + itemHeight);
			centerDrawable.draw(canvas);
		}
		if (topShadow != null) {
			int shadowHeight = itemHeight * 3 / 2;
			topShadow.setBounds(0, 0, getWidth(), shadowHeight);
			topShadow.draw(canvas);
			bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
			bottomShadow.draw(canvas);
		}
	}
}
