package com.zaldara.gundam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zaldara.gundam.R;

/**
 * Layout of two children: the main view (first child) at the top and a sliding panel (second
 * child) drawn over it. Until onPanelDragged is called, the panel sits right below the main view;
 * after that it stays at the top last given. The owner moves the panel (expand, collapse, drag)
 * through onPanelDragged and sizes the main view through setMainViewHeight.
 * <p>
 * The panel is as tall as this layout less the topHeight attribute (the part of the screen it
 * never covers) when its height is match_parent. setDark(true) covers the main view with the
 * fadeColor attribute while the panel is dragged. Children take margins.
 */
public class SlidingUpPanelLayout extends ViewGroup {

	private static final int DEFAULT_FADE_COLOR = 0x99000000;

	private int topHeight;
	/** Main view height set by setMainViewHeight, or -1 for its layout params. */
	private int mainViewHeight = -1;
	/** Panel top set by onPanelDragged, or -1 for right below the main view. */
	private int panelTop = -1;
	private boolean dark;
	private final Paint fadePaint = new Paint();

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		int fadeColor = DEFAULT_FADE_COLOR;
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout);
			topHeight = ta.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_topHeight, 0);
			fadeColor = ta.getColor(R.styleable.SlidingUpPanelLayout_fadeColor, fadeColor);
			ta.recycle();
		}
		fadePaint.setColor(fadeColor);
	}

	/**
	 * Sets the main view's height in pixels, not counting its margins.
	 */
	public void setMainViewHeight(int height) {
		mainViewHeight = height;
		requestLayout();
	}

	/**
	 * Moves the panel so its top edge is at top, in this layout's coordinates.
	 */
	public void onPanelDragged(int top) {
		panelTop = top;
		View panel = getChildAt(1);
		if (panel != null) {
			panel.offsetTopAndBottom(top - panel.getTop());
		}
	}

	/**
	 * Turns the fade over the main view on or off.
	 */
	public void setDark(boolean dark) {
		this.dark = dark;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int paddingH = getPaddingLeft() + getPaddingRight();
		int paddingV = getPaddingTop() + getPaddingBottom();

		View main = getChildAt(0);
		if (main != null) {
			MarginLayoutParams lp = (MarginLayoutParams) main.getLayoutParams();
			int widthSpec = getChildMeasureSpec(exactWidth, paddingH + lp.leftMargin + lp.rightMargin, lp.width);
			int heightSpec = mainViewHeight >= 0 ? MeasureSpec.makeMeasureSpec(mainViewHeight, MeasureSpec.EXACTLY)
					: getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
							paddingV + lp.topMargin + lp.bottomMargin, lp.height);
			main.measure(widthSpec, heightSpec);
		}
		View panel = getChildAt(1);
		if (panel != null) {
			MarginLayoutParams lp = (MarginLayoutParams) panel.getLayoutParams();
			int widthSpec = getChildMeasureSpec(exactWidth, paddingH + lp.leftMargin + lp.rightMargin, lp.width);
			int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(Math.max(0, height - topHeight), MeasureSpec.EXACTLY),
					paddingV + lp.topMargin + lp.bottomMargin, lp.height);
			panel.measure(widthSpec, heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int mainBottom = getPaddingTop();
		View main = getChildAt(0);
		if (main != null) {
			MarginLayoutParams lp = (MarginLayoutParams) main.getLayoutParams();
			int left = getPaddingLeft() + lp.leftMargin;
			int top = getPaddingTop() + lp.topMargin;
			main.layout(left, top, left + main.getMeasuredWidth(), top + main.getMeasuredHeight());
			mainBottom = main.getBottom() + lp.bottomMargin;
		}
		View panel = getChildAt(1);
		if (panel != null) {
			MarginLayoutParams lp = (MarginLayoutParams) panel.getLayoutParams();
			int left = getPaddingLeft() + lp.leftMargin;
			int top = panelTop >= 0 ? panelTop : mainBottom + lp.topMargin;
			panel.layout(left, top, left + panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (dark && child == getChildAt(0)) {
			canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), fadePaint);
		}
		return result;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}
