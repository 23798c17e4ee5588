package com.zaldara.gundam.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Horizontal (determinate) progress bar. Unlike android.widget.ProgressBar it defaults to the
 * horizontal style, so a layout needs no style attribute. The maximum is 100 unless setMax is
 * called.
 */
public class ProgressBar extends android.widget.ProgressBar {

	public ProgressBar(Context context) {
		this(context, null);
	}

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
