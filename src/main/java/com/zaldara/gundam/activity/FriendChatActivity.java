/*
 * Chat screen for one partner, whose push account is "user-" plus the "targetUserId" extra.
 * initView loads the first stored page from MessageDBManager into a time-sorted list. CIM push
 * messages of type "0" are stored, and shown only when this partner sent them. Text typed in
 * ChatInputView is appended locally with the not-sent status. The list behind the adapter is the
 * shared messages field, and each change is followed by notifyDataSetChanged and a scroll to the
 * last row.
 */
package com.zaldara.gundam.activity;

import android.app.ActionBar;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.zaldara.cim.nio.mutual.ReplyBody;
import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.base.CIMMonitorActivity;
import com.zaldara.gundam.adapter.ChatListViewAdapter;
import com.zaldara.gundam.bean.Message;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.db.MessageDBManager;
import com.zaldara.gundam.enums.MessageStatusEnum;
import com.zaldara.gundam.util.ChatRecordTimeAscComparator;
import com.zaldara.gundam.util.MessageUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.view.ChatInputView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendChatActivity extends CIMMonitorActivity {
	
	private PullToRefreshListView messageList;
	private ChatInputView chatInputView;
	private ChatListViewAdapter adapter;
	private Long targetUserId;
	private String targetUser;
	private List<Message> messages;
	/**
	 * Page number passed to the message query; it starts at 1 and is only read by loadChatRecord.
	 */
	private int currentPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = getActionBar();
		bar.setTitle("与某某对话");
		setContentView(R.layout.activity_friend_chat);
		initData();
		initView();
	}
	
	private void initData() {
		this.targetUserId = getIntent().getLongExtra("targetUserId", 0);
		// push account of the chat partner
		this.targetUser = "user-" + this.targetUserId;
	}
	
	private void initView() {
		messageList = (PullToRefreshListView) findViewById(R.id.message_list);
		messages = new ArrayList<Message>();
		adapter = new ChatListViewAdapter(this, messages);
		messageList.setAdapter(adapter);
		
		chatInputView = (ChatInputView) findViewById(R.id.chat_input);
		chatInputView.setOnSendChatListener(new ChatInputView.IOnSendChatListener() {

			@Override
			public void onSend(String content) {
				submitToSend(content);
			}
		});
		
		loadChatRecord();
	}
	
	@Override
	public void onMessageReceived(com.zaldara.cim.nio.mutual.Message message) {
		// Every type "0" message is saved whatever its sender, but only those from this partner
		// are added to the open conversation.
		com.zaldara.gundam.bean.Message localMessage = MessageUtil.transform(message);
		// Every type "0" (chat) message is stored; only those whose sender is this partner join
		// the list.
		if ("0".equals(localMessage.getType())) {
			MessageDBManager.getManager().saveMessage(localMessage);
		}
		if("0".equals(localMessage.getType()) && 
				localMessage.getSender().equals(this.targetUser)) {
			messages.add(localMessage);
			adapter.notifyDataSetChanged();
			// Scrolls to the last row so the new message is visible.
			messageList.getRefreshableView().setSelection(messageList.getRefreshableView().getCount() - 1);
		}
	}

	@Override
	public void onReplyReceived(ReplyBody replyBody) {
		
	}

	@Override
	public void onNetworkChanged(NetworkInfo netInfo) {
		System.out.println(1);
	}

	@Override
	public void onConnectionStatus(boolean connected) {
		
	}

	@Override
	public void onConnectionSucceed() {
		
	}

	@Override
	public void onConnectionClosed() {
		
	}
	
	public void loadChatRecord() {
		// Loads page currentPage of stored messages for this partner. It merges them into the list
		// and re-sorts everything in ascending time order. A null or empty page leaves the list
		// unchanged.
		List<Message> babyMessage = MessageDBManager.getManager().queryMessage(this.targetUser, currentPage);
		if(babyMessage!=null && !babyMessage.isEmpty()) {
			messages.addAll(babyMessage);
			Collections.sort(messages, new ChatRecordTimeAscComparator());
		}
	}

	public void submitToSend(String message) {
		Message packMessage = new Message();
		// The id and the create time each come from their own call to the current time in
		// milliseconds, so the two values can differ slightly.
		packMessage.setId(new StringBuilder(System.currentTimeMillis()+"").toString());
		packMessage.setContent(message);
		packMessage.setSender(CurrentUser.getUserPushBindAccount());
		packMessage.setReceiver(this.targetUser);
		packMessage.setStatus(MessageStatusEnum.TYPE_NOT_SEND.getStatus());
		packMessage.setCreateTime(System.currentTimeMillis()+"");
		// 放入聊天集合中
		messages.add(packMessage);
		adapter.notifyDataSetChanged();
		messageList.getRefreshableView().setSelection(messageList.getRefreshableView().getCount() - 1);
	}
	
	@Override
	public void finish() {
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}

}
