/*
 * A plain ImageView subclass whose two constructors pass straight to ImageView and add nothing.
 */
package com.zaldara.gundam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SmoothImageView extends ImageView {

	public SmoothImageView(Context context) {
		super(context);
	}

	public SmoothImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
