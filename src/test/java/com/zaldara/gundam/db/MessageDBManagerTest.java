/*
 * Tests the local message store for one chat. Messages m1 to m25 alternate direction between
 * user-1 and user-2, and queryMessage must return them newest first in pages of 20.
 */
package com.zaldara.gundam.db;

import static org.junit.Assert.assertEquals;

import com.zaldara.gundam.bean.Message;
import com.zaldara.gundam.business.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageDBManagerTest {

	private static Message message(int id, String sender, String receiver) {
		Message message = new Message();
		message.setId("m" + id);
		message.setContent("第" + id + "条");
		message.setSender(sender);
		message.setReceiver(receiver);
		message.setCreateTime(String.valueOf(1000L + id));
		return message;
	}

	@Test
	public void keepsOneChatNewestFirstInPagesOfTwenty() {
		// A current user id is set before the manager is obtained.
		CurrentUser.setUserId(1L);
		MessageDBManager db = MessageDBManager.getManager();
		for (int i = 1; i <= 25; i++) {
			// Even ids are sent by user-1 and odd ids by user-2. Both directions belong to the one
			// chat with user-2.
			db.saveMessage(i % 2 == 0 ? message(i, "user-1", "user-2") : message(i, "user-2", "user-1"));
		}
		// m25 is saved a second time but must appear once, so page 2 holds exactly 5. m99 belongs
		// to user-3's chat and is left out.
		db.saveMessage(message(25, "user-2", "user-1"));
		db.saveMessage(message(99, "user-3", "user-1"));

		List<Message> first = db.queryMessage("user-2", 1);
		assertEquals(20, first.size());
		assertEquals("m25", first.get(0).getId());
		assertEquals("第25条", first.get(0).getContent());
		List<Message> second = db.queryMessage("user-2", 2);
		assertEquals(5, second.size());
		assertEquals("m1", second.get(4).getId());
	}
}
