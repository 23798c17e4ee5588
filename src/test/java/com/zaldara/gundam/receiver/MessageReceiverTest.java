package com.zaldara.gundam.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.activity.LauncherActivity;
import com.zaldara.gundam.activity.MainActivity;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.view.NumberNotifyView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Data;
import backend.PushCalls;

/** Notices made by the stand-in reach the app through the XG push replacement. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

	private static final Data data = TestBackend.BACKEND.data;

	@Test
	public void heartbeatAndPushedNoticesBecomeRowsBroadcastsOrNotificationsAndAClickOpensTheirTab() throws Exception {
		long me = data.addUser("pushed@example.com", "收信人", "123456");
		data.userTags.get(me).add(1L);
		long pilot = data.userByField("email", "pilot@example.com").getLong("userId");
		// made while signed out: the first heartbeat brings it
		JSONObject offline = data.addNotice(pilot, pilot, Data.NOTICE_BURN, 4L, "燃了你的帖子", "", null);
		data.notices.get(pilot).remove(offline);
		data.notices.computeIfAbsent(me, id -> new CopyOnWriteArrayList<>()).add(offline.put("receiverId", me));
		// the splash goes on to the login screen after 2 s, before anyone signs in
		LauncherActivity launcher = Screens.start(LauncherActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Screens.next(launcher);
		MainActivity main = Screens.signIn("pushed@example.com", "123456");
		NumberNotifyView tab = (NumberNotifyView) main.findViewById(R.id.tab_notices_notify);
		TestBackend.until(() -> tab.getNum() == 1);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));

		// a notice for someone else is dropped; mode 1 is only broadcast to the running app
		JSONObject other = data.addNotice(pilot, me, Data.NOTICE_AT, 5L, "在帖子中提到了你", "", null);
		PushCalls.push(CurrentUser.getPushAccount(), "", other.toString(), "");
		JSONObject quiet = new JSONObject(other.toString()).put("noticeId", data.nextId()).put("receiverId", me).put("mode", 1);
		PushCalls.push(CurrentUser.getPushAccount(), "", quiet.toString(), "");
		TestBackend.until(() -> tab.getNum() == 2);
		ListView rows = ((PullToRefreshListView) main.findViewById(R.id.notice_list)).getRefreshableView();
		assertEquals(2, Screens.count(rows));
		assertEquals(0, notifications.size());

		// mode 2 while the app is not in front: a notification (one id for all messages) and the row
		data.addNotice(me, pilot, Data.NOTICE_AT, 7L, "在帖子中提到了你", "", null);
		TestBackend.until(() -> tab.getNum() == 3);
		Notification message = notifications.getNotification(MessageReceiver.COMMON_NOTIFICATION_ID);
		assertEquals("收到1条新消息，进来看看啵 (●'v'●)", message.tickerText.toString());
		data.addNotice(me, pilot, Data.NOTICE_FOLLOW, pilot, "关注了你", null, null);
		TestBackend.until(() -> notifications.size() == 2);
		assertEquals("你有1个新粉丝 ＼( ^▽^ )／",
				notifications.getNotification(MessageReceiver.FOLLOWER_NOTIFICATION_ID).tickerText.toString());

		// NoticeReceiver: tapping the message notification clears them all and opens the Notice tab
		message.contentIntent.send();
		TestBackend.until(() -> ((ViewPager) main.findViewById(R.id.vPager)).getCurrentItem() == 2);
		assertEquals(0, notifications.size());
		assertEquals(0, MessageReceiver.newMessage);
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("currentItem", 0));
	}
}
