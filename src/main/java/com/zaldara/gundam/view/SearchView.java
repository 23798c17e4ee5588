/*
 * A LinearLayout that can be built only with an AttributeSet, as when inflated from XML, since its
 * single constructor takes one.
 */
package com.zaldara.gundam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
	private EditText et_searchtext_search;
	private ImageView ib_searchtext_delete;

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
