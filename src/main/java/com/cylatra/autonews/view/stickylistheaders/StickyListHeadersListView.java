package com.cylatra.autonews.view.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout around a ListView whose rows are grouped by StickyListHeadersAdapter.getHeaderId.
 * The first row of each section carries the section header above it, and the header of the
 * section at the top is drawn over the list until the next section's header pushes it away.
 */
public class StickyListHeadersListView extends FrameLayout {

	/**
	 * itemPosition is the row the header belongs to (for the sticky header, the first visible
	 * row); currentlySticky tells whether the pinned header was tapped.
	 */
	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
				boolean currentlySticky);
	}

	private ListView mList;
	private StickyListHeadersAdapter mAdapter;
	/**
	 * The pinned header, a child of this layout drawn over the list.
	 */
	private View mHeader;
	private Long mHeaderId;
	private int mHeaderPosition;
	OnHeaderClickListener mOnHeaderClickListener;
	private AbsListView.OnScrollListener mOnScrollListener;
	/**
	 * The list's divider, drawn by the rows themselves so that no divider shows between a header
	 * and its first row, nor for rows hidden by a collapsed section.
	 */
	private Drawable mDivider;
	private int mDividerHeight;
	/**
	 * Row headers taken off rows that no longer start a section, given back to the adapter later.
	 */
	private final List<View> mRecycledHeaders = new ArrayList<View>();

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			clearHeader();
		}

		@Override
		public void onInvalidated() {
			clearHeader();
		}
	};

	public StickyListHeadersListView(Context context) {
		this(context, null);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mList = new ListView(context);
		mDivider = mList.getDivider();
		mDividerHeight = mList.getDividerHeight();
		mList.setDivider(null);
		mList.setDividerHeight(0);
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updateHeader(firstVisibleItem);
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
		addView(mList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		clearHeader();
		mRecycledHeaders.clear();
		if (adapter != null) {
			adapter.registerDataSetObserver(mDataSetObserver);
			mList.setAdapter(new AdapterWrapper(adapter));
		} else {
			mList.setAdapter(null);
		}
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		mOnHeaderClickListener = listener;
	}

	/**
	 * The listener gets the adapter's own row view, not the row with its header.
	 */
	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		if (listener == null) {
			mList.setOnItemClickListener(null);
			return;
		}
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(parent, ((WrapperView) view).mItem, position, id);
			}
		});
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setSelection(int position) {
		mList.setSelection(position);
	}

	public int getFirstVisiblePosition() {
		return mList.getFirstVisiblePosition();
	}

	/**
	 * A tap on a row header or on the pinned header.
	 */
	private void dispatchHeaderClick(View header, int itemPosition, long headerId, boolean currentlySticky) {
		if (mOnHeaderClickListener != null) {
			mOnHeaderClickListener.onHeaderClick(this, header, itemPosition, headerId, currentlySticky);
		}
	}

	/**
	 * Pins the header of the section at firstVisiblePosition, pushed up by the next row that
	 * starts a section once that row reaches it.
	 */
	private void updateHeader(int firstVisiblePosition) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0 || mList.getChildCount() == 0 || firstVisiblePosition >= count) {
			clearHeader();
			return;
		}
		mHeaderPosition = firstVisiblePosition;
		long headerId = mAdapter.getHeaderId(firstVisiblePosition);
		if (mHeaderId == null || mHeaderId != headerId) {
			mHeaderId = headerId;
			View header = mAdapter.getHeaderView(firstVisiblePosition, mHeader, this);
			if (header != mHeader) {
				swapHeader(header);
			}
			measureHeader();
		}
		int offset = 0;
		for (int i = 1; i < mList.getChildCount(); i++) {
			View child = mList.getChildAt(i);
			if (child instanceof WrapperView && ((WrapperView) child).mHeader != null) {
				offset = Math.min(child.getTop() - mHeader.getMeasuredHeight(), 0);
				break;
			}
		}
		mHeader.setTranslationY(offset);
	}

	private void swapHeader(View header) {
		if (mHeader != null) {
			removeView(mHeader);
		}
		mHeader = header;
		ViewParent parent = header.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(header);
		}
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		int height = lp != null && lp.height >= 0 ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
		addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
		header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dispatchHeaderClick(v, mHeaderPosition, mHeaderId, true);
			}
		});
	}

	/**
	 * Measures a new or rebound header at once, as the push-up needs its height before the next
	 * layout pass.
	 */
	private void measureHeader() {
		int width = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
		int height = mHeader.getLayoutParams().height;
		mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				height >= 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	private void clearHeader() {
		if (mHeader != null) {
			removeView(mHeader);
			mHeader = null;
		}
		mHeaderId = null;
	}

	/**
	 * Puts every adapter row into a WrapperView, with the section header on top of the first row
	 * of each section.
	 */
	private class AdapterWrapper extends BaseAdapter {
		private final StickyListHeadersAdapter mDelegate;

		AdapterWrapper(StickyListHeadersAdapter delegate) {
			mDelegate = delegate;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mDelegate.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDelegate.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mDelegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mDelegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mDelegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mDelegate.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mDelegate.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mDelegate.getViewTypeCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mDelegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mDelegate.isEnabled(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			WrapperView wrapper = convertView instanceof WrapperView ? (WrapperView) convertView
					: new WrapperView(getContext());
			View item = mDelegate.getView(position, wrapper.mItem, parent);
			final long headerId = mDelegate.getHeaderId(position);
			View header = null;
			if (position == 0 || mDelegate.getHeaderId(position - 1) != headerId) {
				View convertHeader = wrapper.mHeader;
				if (convertHeader == null && !mRecycledHeaders.isEmpty()) {
					convertHeader = mRecycledHeaders.remove(mRecycledHeaders.size() - 1);
				}
				header = mDelegate.getHeaderView(position, convertHeader, wrapper);
				header.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dispatchHeaderClick(v, position, headerId, false);
					}
				});
			}
			wrapper.update(item, header);
			return wrapper;
		}
	}

	/**
	 * One list row: the adapter's row view, with the section header (or else the divider) above it.
	 */
	private class WrapperView extends ViewGroup {
		View mItem;
		View mHeader;

		WrapperView(Context context) {
			super(context);
		}

		void update(View item, View header) {
			if (mItem != item) {
				if (mItem != null) {
					removeView(mItem);
				}
				mItem = item;
				ViewParent parent = item.getParent();
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(item);
				}
				addView(item, 0);
			}
			if (mHeader != header) {
				if (mHeader != null) {
					removeView(mHeader);
					mRecycledHeaders.add(mHeader);
				}
				mHeader = header;
				if (header != null) {
					ViewParent parent = header.getParent();
					if (parent instanceof ViewGroup) {
						((ViewGroup) parent).removeView(header);
					}
					addView(header);
				}
			}
		}

		private boolean hasDivider() {
			return mHeader == null && mDivider != null && mItem.getVisibility() != View.GONE;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			int height = 0;
			if (mHeader != null) {
				height += measureChildHeight(mHeader, childWidthSpec);
			} else if (hasDivider()) {
				height += mDividerHeight;
			}
			if (mItem.getVisibility() == View.GONE) {
				mItem.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
			} else {
				height += measureChildHeight(mItem, childWidthSpec);
			}
			setMeasuredDimension(width, height);
		}

		private int measureChildHeight(View child, int childWidthSpec) {
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp != null && lp.height >= 0) {
				child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
			} else {
				child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			return child.getMeasuredHeight();
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			int top = 0;
			if (mHeader != null) {
				top = mHeader.getMeasuredHeight();
				mHeader.layout(0, 0, width, top);
			} else if (hasDivider()) {
				top = mDividerHeight;
			}
			mItem.layout(0, top, width, top + mItem.getMeasuredHeight());
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			if (hasDivider()) {
				mDivider.setBounds(0, 0, getWidth(), mDividerHeight);
				mDivider.draw(canvas);
			}
		}
	}
}
