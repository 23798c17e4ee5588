/*
 * Converts a message from the network layer into the app's Message bean. It stores the timestamp
 * as a decimal string and sets status to "0".
 */
package com.zaldara.gundam.util;

import com.zaldara.gundam.bean.Message;

public class MessageUtil {
	public static Message transform(com.zaldara.cim.nio.mutual.Message m0) {
		Message m1 = new Message();
		m1.setId(m0.getId());
		m1.setContent(m0.getContent());
		m1.setTitle(m0.getTitle());
		m1.setReceiver(m0.getReceiver());
		m1.setSender(m0.getSender());
		m1.setType(m0.getType());
		m1.setId(m0.getId());
		m1.setCreateTime(String.valueOf(m0.getTimestamp()));
		m1.setStatus("0");

		return m1;
	}
}
