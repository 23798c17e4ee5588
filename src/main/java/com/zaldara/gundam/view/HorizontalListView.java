package com.zaldara.gundam.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out an adapter's views in one horizontal row, scrolled by dragging or flinging. Every item
 * gets a child view, so it suits short lists such as a post's pictures. Child index equals
 * adapter position. A tap on an item that was not a drag is reported to the OnItemClickListener.
 * <p>
 * Items are measured at their own width; their height follows their layout params within this
 * view's height (no params means wrap content). When the data changes, each old child is offered
 * back to the adapter as convertView for the same position if the view type matches.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private boolean dataChanged;
	/** View type of each child, by position, for convertView reuse. */
	private final List<Integer> childTypes = new ArrayList<Integer>();
	/** Sum of the children's widths. */
	private int contentWidth;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	/** True from the point a touch becomes a horizontal drag until it ends. */
	private boolean dragging;
	private float downX;
	private float downY;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Replaces the items and scrolls back to the start.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		scroller.forceFinished(true);
		scrollTo(0, 0);
		dataSetObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls the item at position to the left edge, as far as the content allows.
	 */
	@Override
	public void setSelection(int position) {
		View child = getChildAt(position);
		if (child != null) {
			scrollTo(clampScroll(child.getLeft() - getPaddingLeft()), 0);
		}
	}

	/**
	 * Rebuilds the children from the adapter.
	 */
	private void fillChildren() {
		int oldCount = getChildCount();
		View[] oldViews = new View[oldCount];
		for (int i = 0; i < oldCount; i++) {
			oldViews[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		List<Integer> oldTypes = new ArrayList<Integer>(childTypes);
		childTypes.clear();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			int type = adapter.getItemViewType(i);
			View convertView = null;
			if (i < oldCount && type >= 0 && oldTypes.get(i) == type) {
				convertView = oldViews[i];
			}
			View child = adapter.getView(i, convertView, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = generateDefaultLayoutParams();
			}
			addViewInLayout(child, -1, lp, true);
			childTypes.add(type);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			dataChanged = false;
			fillChildren();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int innerHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		contentWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec;
			if (lp.height >= 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else if (heightMode == MeasureSpec.UNSPECIFIED) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight), MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight), MeasureSpec.AT_MOST);
			}
			child.measure(childWidthSpec, childHeightSpec);
			contentWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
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
		// The content may have shrunk below the current scroll position.
		scrollTo(clampScroll(getScrollX()), 0);
	}

	private int clampScroll(int x) {
		int maxScroll = Math.max(0, contentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
		return Math.max(0, Math.min(x, maxScroll));
	}

	/**
	 * Every event goes through the gesture detector here, whether a child or this view handles it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
		}
		gestureDetector.onTouchEvent(ev);
		boolean handled = super.dispatchTouchEvent(ev);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
		}
		return handled;
	}

	/**
	 * Takes the touch away from the children once it turns into a horizontal drag.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(clampScroll(scroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!dragging) {
				// Mostly vertical moves are left to the parent, e.g. a list scrolling.
				if (Math.abs(e2.getX() - downX) <= Math.abs(e2.getY() - downY)) {
					return false;
				}
				dragging = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			scrollTo(clampScroll(getScrollX() + (int) distanceX), 0);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (dragging) {
				scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, clampScroll(Integer.MAX_VALUE), 0, 0);
				invalidate();
			}
			return dragging;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int x = (int) e.getX() + getScrollX();
			int y = (int) e.getY() + getScrollY();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
					performItemClick(child, i, adapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	}
}
