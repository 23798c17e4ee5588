package com.zaldara.cim.nio.mutual;

import java.io.Serializable;

/**
 * The chat server's reply to a request the client sent. Listeners receive it through
 * OnCIMMessageListener.onReplyReceived; no screen reads its content yet.
 */
public class ReplyBody implements Serializable {
	private static final long serialVersionUID = 1L;
}
