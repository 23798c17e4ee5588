/*
 * Orders messages oldest first by comparing their creation-time values with those values' own
 * natural ordering.
 */
package com.zaldara.gundam.util;

import com.zaldara.gundam.bean.Message;

import java.util.Comparator;

public class ChatRecordTimeAscComparator implements Comparator<Message>{

	@Override
	public int compare(Message lhs, Message rhs) {
		return lhs.getCreateTime().compareTo(rhs.getCreateTime());
	}

}
