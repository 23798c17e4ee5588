/*
 * Stacks an editor form above a fragments container. The editor takes the top editorHeight pixels,
 * inset by EDITOR_MARGIN on every side, and the container fills the rest at full width. The
 * children are looked up by id when the view is attached. setEditorHeight moves the boundary and
 * requests a new layout, while baseLine is only stored.
 */
package com.zaldara.gundam.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zaldara.gundam.R;
import com.zaldara.gundam.util.Utils;

public class AddPostLayout extends ViewGroup {

	LinearLayout editorForm;
	FrameLayout fragments;
	// 分界线的位置
	int baseLine;
	int editorHeight;
	final int EDITOR_MARGIN = Utils.dip2px(10);

	public AddPostLayout(Context context) {
		super(context);
	}

	public AddPostLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AddPostLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		int doubleMargin = EDITOR_MARGIN * 2;
		// Both children get EXACTLY specs. For example, with width 1080, EDITOR_MARGIN 20 and
		// editorHeight 400, the editor gets 1040 by 360 and the container gets 1080 by (height
		// minus 400).
		editorForm.measure(MeasureSpec.makeMeasureSpec(width - doubleMargin,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(editorHeight
				- doubleMargin, MeasureSpec.EXACTLY));

		fragments.measure(MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height
				- editorHeight, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onAttachedToWindow() {
		// The lookups run once, before super, so onMeasure and onLayout find both children set.
		if (editorForm == null) {
			editorForm = (LinearLayout) findViewById(R.id.post_add_editor);
		}
		if (fragments == null) {
			fragments = (FrameLayout) findViewById(R.id.post_add_fragments);
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed in this view's own coordinates, so the width is r - l.
		int width = r - l;
		editorForm.layout(EDITOR_MARGIN, EDITOR_MARGIN, width - EDITOR_MARGIN,
				editorHeight - EDITOR_MARGIN);
		// The container spans from editorHeight down to the view's own bottom, b - t, which
		// matches the height given in onMeasure.
		fragments.layout(0, editorHeight, width, b - t);
	}

	public int getBaseLine() {
		return baseLine;
	}

	public void setBaseLine(int baseLine) {
		this.baseLine = baseLine;
	}

	public int getEditorHeight() {
		return editorHeight;
	}

	public void setEditorHeight(int editorHeight) {
		this.editorHeight = editorHeight;
		// requestLayout makes onMeasure and onLayout run again with the new height.
		requestLayout();
	}

}
