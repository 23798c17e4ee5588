/*
 * A RelativeLayout row that shows one text. onFinishInflate finds the child with id content and
 * setContent writes to it, so setContent works only after inflation from a layout that holds that
 * id.
 */
package com.zaldara.gundam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldara.gundam.R;

public class ReceiveChatItemView extends RelativeLayout {

	private TextView content;

	public ReceiveChatItemView(Context context) {
		super(context);
	}

	public ReceiveChatItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReceiveChatItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initView() {
		content = (TextView) findViewById(R.id.content);
	}

	public void setContent(String str) {
		content.setText(str);
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onFinishInflate()
	 */
	@Override
	protected void onFinishInflate() {
		initView();
		super.onFinishInflate();
	}

}
