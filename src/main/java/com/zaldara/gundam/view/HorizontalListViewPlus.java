package com.zaldara.gundam.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The horizontal item row used by post pictures and production galleries. It is the same view as
 * HorizontalListView, kept under this name for its callers.
 */
public class HorizontalListViewPlus extends HorizontalListView {

	public HorizontalListViewPlus(Context context) {
		super(context);
	}

	public HorizontalListViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
