package com.zaldara.gundam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.bean.Message;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.ChatBusiness;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.interfaces.ISendMessageListener;
import com.zaldara.gundam.db.MessageDBManager;
import com.zaldara.gundam.enums.MessageStatusEnum;
import com.zaldara.gundam.request.MessageRequest;

import java.util.HashSet;
import java.util.Set;

/**
 * 发送Item展示View
 * 
 */
public class SendChatItemView extends RelativeLayout {

	/**
	 * Ids of the messages whose send waits for its answer, so that binding a row again meanwhile
	 * does not send them twice.
	 */
	private static final Set<String> sendingIds = new HashSet<String>();

	private TextView content;

	private TextView sendError;

	public SendChatItemView(Context context) {
		super(context);
	}

	public SendChatItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SendChatItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initView() {
		content = (TextView) findViewById(R.id.content);
		sendError = (TextView) findViewById(R.id.send_error);
	}

	public void setContent(String str) {
		content.setText(str);
	}

	public void sendMessage() {
		Message message = (Message) getTag();
		if (!sendingIds.add(message.getId())) {
			return;
		}
		// The answer goes to this message, even when the row shows another one by then.
		SendListener listener = new SendListener(message);
		try {
			// Runs before the request is built, so it happens even when a later step fails.
			MessageDBManager.getManager().saveMessage(message);
			MessageRequest request = new MessageRequest();
			request.setUserId(CurrentUser.getUserId());
			request.setContent(message.getContent());
			// The receiver is expected as "user-" followed by digits, so "user-42" gives 42. Any
			// other form fails parsing and lands in the catch.
			Long targetId = Long.parseLong(message.getReceiver().replace("user-", ""));
			request.setTargetId(targetId);
			request.setType(0);
			ChatBusiness.sendMessage(listener, request);
		} catch (Exception e) {
			listener.onErrorResponse(null);
		}

	}

	/* (non-Javadoc)
	 * @see android.view.View#setTag(java.lang.Object)
	 */
	@Override
	public void setTag(Object tag) {
		super.setTag(tag);

		// The tag must be a Message, and sendError must already be found, so this only works after
		// inflation.
		Message message = (Message) tag;
		String status = message.getStatus();

		if (MessageStatusEnum.TYPE_NOT_SEND.getStatus().equals(status)) {
			sendError.setVisibility(View.GONE);
			// A message still marked not-sent is sent, unless its send already waits for an answer.
			sendMessage();
		} else if (MessageStatusEnum.TYPE_SEND_ERROR.getStatus().equals(status)) {
			sendError.setVisibility(View.VISIBLE);
		} else if (MessageStatusEnum.TYPE_NOT_READ.getStatus().equals(status)) {
			sendError.setVisibility(View.GONE);
		} else {
			sendError.setVisibility(View.GONE);
		}
	}

	private void showSendError() {
		sendError.setVisibility(View.VISIBLE);
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onFinishInflate()
	 */
	@Override
	protected void onFinishInflate() {
		initView();
		super.onFinishInflate();
	}

	/**
	 * Answers the send of one message.
	 */
	private class SendListener implements ISendMessageListener {

		private final Message message;

		SendListener(Message message) {
			this.message = message;
		}

		/* (non-Javadoc)
		 * @see com.zaldara.gundam.business.interfaces.ISendMessageListener#onTokenError(com.zaldara.gundam.business.BusinessResult)
		 */
		@Override
		public void onTokenError(BusinessResult businessResult) {
			onErrorResponse(null);
		}

		/* (non-Javadoc)
		 * @see com.zaldara.gundam.business.interfaces.ISendMessageListener#onErrorResponse(com.android.volley.VolleyError)
		 */
		@Override
		public void onErrorResponse(VolleyError error) {
			message.setStatus(MessageStatusEnum.TYPE_SEND_ERROR.getStatus());
			MessageDBManager.getManager().saveMessage(message);
			sendingIds.remove(message.getId());
			if (getTag() == message) {
				showSendError();
			}
		}

		/* (non-Javadoc)
		 * @see com.zaldara.gundam.business.interfaces.ISendMessageListener#onSendMessage(com.zaldara.gundam.business.BusinessResult)
		 */
		@Override
		public void onSendMessage(BusinessResult businessResult) {
			// A refused send is marked failed, as a failed request is.
			if (businessResult.isSuccess()) {
				message.setStatus(MessageStatusEnum.TYPE_NOT_READ.getStatus());
				MessageDBManager.getManager().saveMessage(message);
				sendingIds.remove(message.getId());
			} else {
				onErrorResponse(null);
			}
		}
	}

}
