package com.zaldara.gundam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldara.gundam.R;
import com.zaldara.gundam.bean.Message;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.view.ReceiveChatItemView;
import com.zaldara.gundam.view.SendChatItemView;

import java.util.List;

/**
 * Chat rows of FriendChatActivity. A message whose sender is the current user's push account is
 * shown on the send side, any other on the receive side. The adapter keeps the caller's list, so
 * added messages appear after notifyDataSetChanged.
 */
public class ChatListViewAdapter extends BaseAdapter {

    private static final int TYPE_SEND = 0;
    private static final int TYPE_RECEIVE = 1;

    private Context context;
    private List<Message> messages;

    public ChatListViewAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        String sender = messages.get(position).getSender();
        return CurrentUser.getUserPushBindAccount().equals(sender) ? TYPE_SEND : TYPE_RECEIVE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message message = messages.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (getItemViewType(position) == TYPE_SEND) {
            SendChatItemView view = (SendChatItemView) convertView;
            if (view == null) {
                view = (SendChatItemView) inflater.inflate(R.layout.chat_item_send, parent, false);
            }
            view.setContent(message.getContent());
            // The row reads its message from the tag: a message not sent yet is sent from here,
            // and a failed one shows the error mark.
            view.setTag(message);
            return view;
        } else {
            ReceiveChatItemView view = (ReceiveChatItemView) convertView;
            if (view == null) {
                view = (ReceiveChatItemView) inflater.inflate(R.layout.chat_item_receive, parent, false);
            }
            view.setContent(message.getContent());
            return view;
        }
    }
}
