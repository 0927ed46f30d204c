/*
 * Lays out all adapter rows side by side, each at its own measured width, and scrolls the whole
 * strip with scrollTo. reset creates every child at once from the adapter and reruns on each data
 * change. onLayout places the children left to right and derives mMaxX, the largest scroll offset.
 * The GestureDetector turns drags into clamped scrolls, flings into Scroller animations played out
 * by computeScroll, and taps into performItemClick.
 */
package com.alsatix.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滚动的列表：adapter的每一项从左到右排开，手指拖动/快速滑动，点击某项回调OnItemClickListener。
 * 条目不多（热门团购），所以一次把所有条目都建出来，不做复用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private Scroller mScroller;
	private GestureDetector mGesture;
	/** 最大可滚动距离 */
	private int mMaxX = 0;

	/**
	 * Any notifyDataSetChanged or notifyDataSetInvalidated on the adapter rebuilds every child
	 * from scratch.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureListener());
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Stops any running fling and returns to the start, so a new adapter is not shown at the
		// old offset.
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** 按adapter重新建出全部条目 */
	private void reset() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// convertView is always null, so the adapter inflates each item fresh and nothing
				// is recycled.
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// Used when the adapter gives no params: width follows the content and height
					// fills the list.
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				// addViewInLayout does not request a layout for each child; a single requestLayout
				// follows after the loop.
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// Only a positive fixed width is honoured exactly. MATCH_PARENT and WRAP_CONTENT are
			// both measured unbounded, so the child takes its natural width.
			int childWidthSpec = params.width > 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
					getPaddingTop() + getPaddingBottom(), params.height);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Height is the tallest child plus vertical padding, limited by the parent's spec; width
		// is whatever the parent offers.
		int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Example: three 120px children, 10px padding on each side and a 300px-wide view. x ends
		// at 370, so mMaxX = 370 + 10 - 300 = 80. Content narrower than the view gives 0, which
		// disables scrolling.
		mMaxX = Math.max(0, x + getPaddingRight() - (right - left));
		// When the data shrinks, an offset beyond the new limit is pulled back to it.
		if (getScrollX() > mMaxX) {
			scrollTo(mMaxX, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// The Scroller already bounds flings to 0..mMaxX; clamping again covers mMaxX
			// shrinking mid-animation.
			scrollTo(clamp(mScroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event before the children do. Its result keeps the gesture
		// stream arriving even when no child consumes the event.
		boolean handled = mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || handled;
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, mMaxX));
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			mScroller.forceFinished(true);
			// Returning true here lets the detector go on to report scroll, fling and tap events.
			// The forceFinished call above makes touching the strip halt a running fling.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
				// 横向拖动时不让外层的ScrollView抢走事件
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is the previous x minus the current x, so dragging left gives a positive
			// distance and a larger scroll offset.
			scrollTo(clamp(getScrollX() + (int) distanceX), 0);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated because a finger moving left, which is negative velocity, should
			// raise scrollX.
			mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			postInvalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Children sit in content coordinates, so scrollX is added to the touch x. Example:
			// with padding 10 and 120px children at 10–130 and 130–250, a touch at 50 with scrollX
			// 80 lands at 130 and hits the second child.
			int x = (int) e.getX() + getScrollX();
			int y = (int) e.getY();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight()
						&& y >= child.getTop() && y < child.getBottom()) {
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	}
}
