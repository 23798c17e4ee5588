/*
 * Robolectric tests for the one-to-one chat screen against TestBackend. Sent lines go to the
 * server and count as accepted when their status becomes TYPE_NOT_READ. The partner's lines are
 * pushed with NoticeCalls.deliver and must arrive over the chat connection. A screen rebuilt from
 * the same intent must show the stored history. The rows and row helpers read Message items past
 * the list's headers. queuedFor polls the backend's /cim/poll endpoint to see what the partner
 * would receive. Together these checks cover order, duplicates, redraws, a close racing with a
 * delivery, and refused sends.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.bean.Message;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.enums.MessageStatusEnum;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;

import backend.Data;
import backend.NoticeCalls;

@RunWith(RobolectricTestRunner.class)
public class FriendChatActivityTest {

	private static final Data data = TestBackend.BACKEND.data;

	private static ListView rows(FriendChatActivity chat) {
		return ((PullToRefreshListView) chat.findViewById(R.id.message_list)).getRefreshableView();
	}

	private static Message row(FriendChatActivity chat, int position) {
		ListView list = rows(chat);
		// Adding the header count makes position 0 the first message, whatever headers the
		// pull-to-refresh list puts in front.
		return (Message) list.getAdapter().getItem(position + list.getHeaderViewsCount());
	}

	@Test
	public void sentLinesReachTheServerRepliesArriveOverTheChatConnectionAndHistoryStays() throws Exception {
		data.userTags.get(data.addUser("chatter@example.com", "话痨", "123456")).add(1L);
		long pilot = data.userByField("email", "pilot@example.com").getLong("userId");
		MainActivity main = Screens.signIn("chatter@example.com", "123456");
		StartActivityManager.startFriendChatActivity(main, pilot);
		FriendChatActivity chat = Screens.next(main);

		((EditText) chat.findViewById(R.id.chat_content)).setText("在吗");
		chat.findViewById(R.id.send).performClick();
		// Measuring and laying out the list makes it build its row views before the test waits on
		// the sent line's status.
		rows(chat).measure(0, 0);
		rows(chat).layout(0, 0, 480, 800);
		// TYPE_NOT_READ on the first row means the server accepted the line.
		TestBackend.until(() -> MessageStatusEnum.TYPE_NOT_READ.getStatus().equals(row(chat, 0).getStatus()));

		NoticeCalls.deliver(data, pilot, CurrentUser.getUserId(), "0", "在的");
		// The sender is a fresh id, not the chat partner, so this line must not show. That is why
		// the row count below stays at 2.
		NoticeCalls.deliver(data, data.nextId(), CurrentUser.getUserId(), "0", "别人的话");
		TestBackend.until(() -> Screens.count(rows(chat)) == 2);
		assertEquals("在的", row(chat, 1).getContent());
		// The sender is stored as "user-" followed by the numeric user id.
		assertEquals("user-" + pilot, row(chat, 1).getSender());

		chat.finish();
		// Building a new screen from the old intent reloads the history, so the sent line is still
		// row 0.
		FriendChatActivity again = Robolectric.buildActivity(FriendChatActivity.class, chat.getIntent()).setup().get();
		assertEquals("在吗", row(again, 0).getContent());
	}

	@Test
	public void bothSidesAreKeptInOrderAndEachSentLineReachesThePartnerOnce() throws Exception {
		long me = People.newUser("talker"), partner = data.addUser("partner@example.com", "对方", "123456");
		MainActivity main = Screens.signIn("talker@example.com", "123456");
		StartActivityManager.startFriendChatActivity(main, partner);
		FriendChatActivity chat = Screens.next(main);
		// With i = 0 and then 2, each pass sends 问i into row i and waits for it to be accepted.
		// The partner then answers 答(i+1), and the pass waits for i+2 rows. That gives rows 问0,
		// 答1, 问2, 答3.
		for (int i = 0; i < 4; i += 2) {
			((EditText) chat.findViewById(R.id.chat_content)).setText("问" + i);
			chat.findViewById(R.id.send).performClick();
			// The lambda below needs an effectively final copy of the loop counter.
			int sent = i;
			TestBackend.untilLater(() -> MessageStatusEnum.TYPE_NOT_READ.getStatus().equals(row(chat, sent).getStatus()));
			NoticeCalls.deliver(data, partner, me, "0", "答" + (i + 1));
			TestBackend.untilLater(() -> Screens.count(rows(chat)) == sent + 2);
		}

		chat.finish();
		FriendChatActivity again = Robolectric.buildActivity(FriendChatActivity.class, chat.getIntent()).setup().get();
		String shown = "";
		for (int i = 0; i < Screens.count(rows(again)); i++) {
			Message line = row(again, i);
			// Each line is read only once it has left TYPE_NOT_SEND, so the content order is
			// checked on settled rows.
			TestBackend.until(() -> !MessageStatusEnum.TYPE_NOT_SEND.getStatus().equals(line.getStatus()));
			shown += line.getContent() + " ";
		}
		assertEquals("问0 答1 问2 答3 ", shown);
		// The partner's queue must hold each sent line exactly once and no replies.
		assertEquals("问0 问2 ", queuedFor(partner));
	}

	/** How many rows of the chat hold the line. */
	private static int shown(FriendChatActivity chat, String line) {
		int times = 0;
		for (int i = 0; i < Screens.count(rows(chat)); i++) {
			times += line.equals(row(chat, i).getContent()) ? 1 : 0;
		}
		return times;
	}

	@Test
	public void aLineSentJustAfterTheChatClosesShowsOnceWhenItOpensAgain() throws Exception {
		long moon = People.newUser("moon"), star = data.addUser("star@example.com", "星", "123456");
		MainActivity main = Screens.signIn("moon@example.com", "123456");
		StartActivityManager.startFriendChatActivity(main, star);
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<FriendChatActivity> open = Robolectric.buildActivity(FriendChatActivity.class, intent).setup();
		// Two rounds. With 3000, the late line is delivered 300 ms after closing, and the chat
		// reopens 2700 ms later. With 100, the chat reopens 100 ms after closing, and the late
		// line arrives about 200 ms after that. Either way, the late line must show exactly once.
		for (long reopenAfter : new long[] {3000, 100}) {
			// once a line shows, the chat's next poll is under way
			String early = "早" + reopenAfter, late = "晚" + reopenAfter;
			NoticeCalls.deliver(data, star, moon, "0", early);
			FriendChatActivity before = open.get();
			TestBackend.until(() -> shown(before, early) == 1);
			before.onBackPressed();
			// Back is pressed first, and then the controller takes the same activity through
			// pause, stop and destroy.
			open.pause().stop().destroy();
			// left marks when the chat closed; the late line is always delivered 300 ms after it.
			long left = System.currentTimeMillis();
			Thread.sleep(Math.min(reopenAfter, 300));
			if (reopenAfter < 300) {
				open = Robolectric.buildActivity(FriendChatActivity.class, intent).setup();
			}
			Thread.sleep(Math.max(0, left + 300 - System.currentTimeMillis()));
			NoticeCalls.deliver(data, star, moon, "0", late);
			if (reopenAfter >= 300) {
				Thread.sleep(reopenAfter - 300);
				open = Robolectric.buildActivity(FriendChatActivity.class, intent).setup();
			}
			FriendChatActivity again = open.get();
			TestBackend.until(() -> shown(again, late) > 0);
			assertEquals(1, shown(again, late));
		}
	}

	/** What the backend queued for the partner's chat connection. */
	private static String queuedFor(long partner) throws Exception {
		// The poll returns a JSON array of queued messages. Their content fields are joined, each
		// followed by a space, to match the strings asserted above.
		JSONArray queued = new JSONArray(new String(AddPostActivityTest.readAll(new URL(TestBackend.BACKEND.url() + "/cim/poll?account=user-" + partner).openStream()), "UTF-8"));
		String delivered = "";
		for (int i = 0; i < queued.length(); i++) {
			delivered += queued.getJSONObject(i).getString("content") + " ";
		}
		return delivered;
	}

	@Test
	public void aLineIsSentOnceThoughItsRowIsDrawnAgainOrShowsTheNextLineBeforeTheAnswer() throws Exception {
		People.newUser("redraw");
		long partner = data.addUser("redrawn@example.com", "重画", "123456");
		MainActivity main = Screens.signIn("redraw@example.com", "123456");
		StartActivityManager.startFriendChatActivity(main, partner);
		FriendChatActivity chat = Screens.next(main);
		ListView list = rows(chat);
		// Each of the two lines is sent and then redrawn three times, before any answer comes
		// back.
		for (String line : new String[] {"一", "二"}) {
			((EditText) chat.findViewById(R.id.chat_content)).setText(line);
			chat.findViewById(R.id.send).performClick();
			// a list one pixel high, kept on the newest line, draws each line in the same row view
			for (int i = 0; i < 3; i++) {
				((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
				// count minus footers minus one is the last message row, which keeps the newest
				// line in view.
				list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
				list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 480, 1);
			}
		}
		TestBackend.until(() -> MessageStatusEnum.TYPE_NOT_READ.getStatus().equals(row(chat, 0).getStatus())
				&& MessageStatusEnum.TYPE_NOT_READ.getStatus().equals(row(chat, 1).getStatus()));
		// Despite the redraws, each line must reach the partner's queue exactly once and in order.
		assertEquals("一 二 ", queuedFor(partner));
	}

	@Test
	public void aRefusedLineIsMarkedFailedAndNotSentAgain() throws Exception {
		People.newUser("nobody");
		MainActivity main = Screens.signIn("nobody@example.com", "123456");
		// nextId gives an id with no user behind it, so the server refuses the line.
		StartActivityManager.startFriendChatActivity(main, data.nextId());
		FriendChatActivity chat = Screens.next(main);
		((EditText) chat.findViewById(R.id.chat_content)).setText("有人吗");
		chat.findViewById(R.id.send).performClick();
		TestBackend.until(() -> MessageStatusEnum.TYPE_SEND_ERROR.getStatus().equals(row(chat, 0).getStatus()));

		chat.finish();
		FriendChatActivity again = Robolectric.buildActivity(FriendChatActivity.class, chat.getIntent()).setup().get();
		// The failed status must survive rebuilding the screen, so the reopened chat does not send
		// the line again.
		assertEquals(MessageStatusEnum.TYPE_SEND_ERROR.getStatus(), row(again, 0).getStatus());
	}
}
