/*
 * Keeps the notice given at construction and puts its content into a title-less view when the
 * dialog is created; confirm only dismisses.
 */
package com.zaldara.gundam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.domain.Notice;

/**
 * Shows the full text of a system message notice (type 11), which the notice list leaves out.
 */
public class ShowMessageDialog extends Dialog {

	private Notice notice;

	public ShowMessageDialog(Context context, Notice notice) {
		super(context);
		this.notice = notice;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_show_message);
		TextView message = (TextView) findViewById(R.id.text_show_message);
		// The text is read in onCreate, so the content the notice holds when the dialog is first
		// shown is what appears.
		message.setText(notice.getContent());
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
