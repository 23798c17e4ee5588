/*
 * Robolectric tests for the message-writing screen, run against the shared test backend. open adds
 * a fresh user with tag 1, signs in as that user and starts the screen aimed at a target user id.
 * One case sends to an existing user and reads the receiver's notice list in the backend; the
 * other checks when the send button is enabled and then sends to an id with no user.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.view.MTextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class AddMessageActivityTest {

	/**
	 * The backend's data is shared across tests, so each test uses its own sender email.
	 */
	private static final Data data = TestBackend.BACKEND.data;

	private static AddMessageActivity open(String email, long target) throws Exception {
		data.userTags.get(data.addUser(email, "写信人", "123456")).add(1L);
		MainActivity main = Screens.signIn(email, "123456");
		StartActivityManager.startAddMessageActivity(main, target);
		return Screens.next(main);
	}

	@Test
	public void sentMessageBecomesTheReceiversNotice() throws Exception {
		long pilot = data.userByField("email", "pilot@example.com").getLong("userId");
		AddMessageActivity screen = open("message-sender@example.com", pilot);
		((MTextView) screen.findViewById(R.id.text)).setText("你好，驾驶员");
		screen.findViewById(R.id.send).performClick();
		// The success toast marks the server's answer, and by then the screen is finishing.
		TestBackend.until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.isFinishing());
		List<JSONObject> notices = data.notices.get(pilot);
		// The receiver's newest notice is the one just sent.
		JSONObject message = notices.get(notices.size() - 1);
		assertEquals(Data.NOTICE_MESSAGE, message.getInt("type"));
		assertEquals(CurrentUser.getUserId().longValue(), message.getLong("senderId"));
		assertEquals("你好，驾驶员", message.getString("content"));
	}

	@Test
	public void sendWaitsForOneToMaxCharactersAndAnUnknownReceiverIsRefused() throws Exception {
		// 999999 is a target id with no user, used for the server refusal at the end.
		AddMessageActivity screen = open("message-checks@example.com", 999999L);
		MTextView text = (MTextView) screen.findViewById(R.id.text);
		TextView send = (TextView) screen.findViewById(R.id.send);
		assertFalse(send.isEnabled());
		// 141 characters keeps send disabled, exactly 140 enables it, and empty text disables it
		// again.
		text.setText(new String(new char[141]).replace('\0', '字'));
		assertFalse(send.isEnabled());
		text.setText(new String(new char[140]).replace('\0', '字'));
		assertTrue(send.isEnabled());
		text.setText("");
		assertFalse(send.isEnabled());

		text.setText("在吗");
		send.performClick();
		// The server refuses the unknown receiver, and the screen stays open.
		TestBackend.until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
	}
}
