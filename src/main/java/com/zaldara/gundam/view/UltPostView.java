/*
 * A ScrollView that only stores the Context it was built with; each of its three constructors
 * forwards to the matching ScrollView constructor and keeps that context.
 */
package com.zaldara.gundam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class UltPostView extends ScrollView {

	private Context context;

	public UltPostView(Context context) {
		super(context);
		this.context = context;
	}

	public UltPostView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public UltPostView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
}
