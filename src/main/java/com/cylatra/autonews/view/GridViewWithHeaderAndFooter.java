package com.cylatra.autonews.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that shows footer views under its items, each on a row of its own across the whole
 * width. The adapter is wrapped: the last row of items is filled up with empty cells, and each
 * footer takes the first cell of a row (drawn across the row) followed by empty cells.
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private final List<FullWidthLayout> mFooters = new ArrayList<FullWidthLayout>();
	private FooterAdapter mFooterAdapter;
	/**
	 * Set from the GridView constructor too (from the layout), so it has no initializer.
	 */
	private int mNumColumns;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		mNumColumns = numColumns;
		if (mFooterAdapter != null) {
			mFooterAdapter.notifyDataSetChanged();
		}
	}

	private int columns() {
		if (mNumColumns > 0) {
			return mNumColumns;
		}
		return Math.max(1, getNumColumns());
	}

	public void addFooterView(View v) {
		ViewParent parent = v.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(v);
		}
		FullWidthLayout container = new FullWidthLayout(getContext());
		container.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				v.getLayoutParams() != null ? v.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooters.add(container);
		if (mFooterAdapter != null) {
			mFooterAdapter.notifyDataSetChanged();
		}
	}

	public void removeFooterView(View v) {
		for (int i = 0; i < mFooters.size(); i++) {
			if (mFooters.get(i).getChildAt(0) == v) {
				mFooters.remove(i);
				if (mFooterAdapter != null) {
					mFooterAdapter.notifyDataSetChanged();
				}
				return;
			}
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mFooterAdapter != null) {
			mFooterAdapter.release();
		}
		mFooterAdapter = adapter == null ? null : new FooterAdapter(adapter);
		super.setAdapter(mFooterAdapter);
	}

	/**
	 * Measures itself as wide as the grid's content, whatever cell width the grid gives it (once
	 * the grid knows its own width).
	 */
	private class FullWidthLayout extends FrameLayout {

		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * An empty cell as tall as the first cell of its row, as the grid takes a row's height from its
	 * last cell.
	 */
	private static class FillerView extends View {
		private final View mRowHead;

		FillerView(Context context, View rowHead) {
			super(context);
			mRowHead = rowHead;
			setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mRowHead == null ? 0 : mRowHead.getMeasuredHeight());
		}
	}

	/**
	 * The items, padded to whole rows, then one row per footer. Only the items are recycled and
	 * can be clicked.
	 */
	private class FooterAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;
		/**
		 * The view made for the first cell of the last row of items, read by that row's fillers.
		 */
		private View mLastRowHead;
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		FooterAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			adapter.registerDataSetObserver(mObserver);
		}

		void release() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		private int paddedItemCount() {
			int columns = columns();
			return (mAdapter.getCount() + columns - 1) / columns * columns;
		}

		@Override
		public int getCount() {
			return paddedItemCount() + mFooters.size() * columns();
		}

		@Override
		public Object getItem(int position) {
			return position < mAdapter.getCount() ? mAdapter.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position < mAdapter.getCount() ? mAdapter.getItemId(position) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return position < mAdapter.getCount() ? mAdapter.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position < mAdapter.getCount() && mAdapter.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int columns = columns();
			int itemCount = mAdapter.getCount();
			if (position < itemCount) {
				View view = mAdapter.getView(position, convertView, parent);
				if (position == (itemCount - 1) / columns * columns) {
					mLastRowHead = view;
				}
				return view;
			}
			int padded = paddedItemCount();
			if (position < padded) {
				return new FillerView(parent.getContext(), mLastRowHead);
			}
			FullWidthLayout footer = mFooters.get((position - padded) / columns);
			if ((position - padded) % columns == 0) {
				return footer;
			}
			return new FillerView(parent.getContext(), footer);
		}
	}
}
