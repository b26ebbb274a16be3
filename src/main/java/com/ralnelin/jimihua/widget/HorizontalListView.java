/*
 * Shows every adapter item as a child in one horizontal row and scrolls the row with scrollTo as
 * the finger drags. setAdapter and dataset notifications set mDataChanged, and the next measure or
 * layout pass rebuilds every child from the adapter. The layout pass computes mMaxScrollX, which
 * bounds both dragging and setSelection. A touch that moves past the slop becomes a drag; any
 * other touch is a tap, which is hit-tested against the children.
 */
package com.ralnelin.jimihua.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向滚动的列表(引用头像)
 * 
 * All adapter items are laid out in one row and dragged sideways with the finger. A tap that did
 * not move is reported through the OnItemClickListener of AdapterView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Only fillViews clears this, so each change causes a single rebuild.
	 */
	private boolean mDataChanged = false;
	/**
	 * This is the largest scroll offset, and it is 0 when the content fits; it is only valid after
	 * a layout pass.
	 */
	private int mMaxScrollX = 0;// 最大滚动距离
	/**
	 * mDownX is where the gesture began and is used for the slop test; mLastX is the previous
	 * position and is used for incremental scrolling.
	 */
	private float mDownX, mLastX;
	private boolean mDragging = false;
	private final int mTouchSlop;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer is removed from the old adapter so its notifications no longer rebuild this
		// view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mDataChanged = true;
		// The scroll returns to the start because the old offset may not fit the new content.
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so that the item at the position starts at the left edge, as far as the row allows.
	 */
	@Override
	public void setSelection(int position) {
		// fillViews adds children in adapter order, so the position is both a child index and an
		// adapter position.
		if (position >= 0 && position < getChildCount()) {
			scrollTo(Math.min(getChildAt(position).getLeft() - getPaddingLeft(), mMaxScrollX), 0);
		}
	}

	/**
	 * Rebuilds the item views from the adapter after it was set or its data changed.
	 */
	private void fillViews() {
		// The old views are dropped and the adapter is asked for new ones with a null convertView,
		// so nothing is recycled.
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(child, -1, params, true);
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillViews();
		}
		// Children get the height inside the padding, limited as for WRAP_CONTENT, and an
		// unspecified width, so each one takes its natural width.
		int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
				LayoutParams.WRAP_CONTENT);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		// The width depends only on the spec and never on the children, since the row scrolls.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mDataChanged) {
			// The data changed after the last measure pass.
			fillViews();
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(b - t - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST));
			}
		}
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// Example: a content right edge of 500 in a 300 px wide view gives 200; content narrower
		// than the view gives 0.
		mMaxScrollX = Math.max(0, left + getPaddingRight() - (r - l));
		scrollTo(Math.min(getScrollX(), mMaxScrollX), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only the horizontal distance is tested, so a mainly vertical swipe is not taken as a
			// drag here.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startDragging(ev);
			}
			break;
		}
		// Once a drag starts, returning true takes the rest of the gesture away from the child
		// under the finger.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startDragging(ev);
			}
			if (mDragging) {
				// Moving the finger left raises the offset: at scroll 50, mLastX 200 and x 180
				// give 70, which is then clamped to 0..mMaxScrollX.
				int x = (int) (getScrollX() + mLastX - ev.getX());
				scrollTo(Math.max(0, Math.min(x, mMaxScrollX)), 0);
				mLastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				clickItemAt(ev.getX());
			}
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void startDragging(MotionEvent ev) {
		mDragging = true;
		mLastX = ev.getX();
		// A sideways drag belongs to this row, not to an enclosing ScrollView.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * 点击某个条目
	 */
	private void clickItemAt(float x) {
		// The touch is converted to content coordinates: a tap at x 40 with scroll 100 tests
		// position 140 against the child bounds.
		int contentX = (int) x + getScrollX();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (contentX >= child.getLeft() && contentX < child.getRight()) {
				// Children exist only after fillViews has run with an adapter, so mAdapter is set
				// here and i is the adapter position.
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}
}
