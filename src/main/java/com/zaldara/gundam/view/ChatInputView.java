package com.zaldara.gundam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zaldara.gundam.R;

/**
 * Chat input row inflated from R.layout.chat_input: an editor (R.id.chat_content) and a send
 * button (R.id.send). Send passes the typed text to the IOnSendChatListener and clears the
 * editor. Blank text is not sent.
 */
public class ChatInputView extends LinearLayout {

	private EditText content;

	private IOnSendChatListener onSendChatListener;

	public ChatInputView(Context context) {
		super(context);
		initView(context);
	}

	public ChatInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.chat_input, this, true);
		content = (EditText) findViewById(R.id.chat_content);
		findViewById(R.id.send).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = content.getText().toString();
				if (text.trim().length() == 0) {
					return;
				}
				if (onSendChatListener != null) {
					onSendChatListener.onSend(text);
				}
				content.setText("");
			}
		});
	}

	public void setOnSendChatListener(IOnSendChatListener onSendChatListener) {
		this.onSendChatListener = onSendChatListener;
	}

	public interface IOnSendChatListener {
		void onSend(String content);
	}
}
