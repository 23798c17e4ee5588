/*
 * Tests the Notice tab of MainActivity. Notices are placed in the backend data for a signed-in
 * user and then loaded, either by pulling the list down with touch events or through
 * MainActivityTest.heartbeatUntil. Rows are read through row. held builds a notice with addNotice,
 * copies it, empties the sender's notice list and appends the copy to the receiver's list, so the
 * notice reaches the receiver only when the client asks. Tests check row text, opening a post,
 * approving a join request, and how a full page of 25 notices, the badge and the last message id
 * fit together.
 */
package com.zaldara.gundam.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.activity.MainActivity;
import com.zaldara.gundam.activity.MainActivityTest;
import com.zaldara.gundam.activity.PostInfoActivity;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.view.NumberNotifyView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CopyOnWriteArrayList;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class NoticeFragmentTest {

	private static final Data data = TestBackend.BACKEND.data;

	/** Signs a fresh user in and opens the Notice tab. */
	private static MainActivity noticeTab(String email) throws Exception {
		long me = data.addUser(email, "读者", "123456");
		data.userTags.get(me).add(1L);
		MainActivity main = Screens.signIn(email, "123456");
		main.findViewById(R.id.tabNotice).performClick();
		return main;
	}

	/** A notice the server holds for the receiver without pushing it (as one made while offline). */
	private static JSONObject held(long receiver, long sender, int type, long target, String text) throws Exception {
		// The addNotice result is copied through its string form, so the receiver and a fresh
		// noticeId are set on a separate object.
		JSONObject notice = new JSONObject(data.addNotice(sender, sender, type, target, text, "内容", null).toString())
				.put("receiverId", receiver).put("noticeId", data.nextId());
		// addNotice filed the notice under the sender, so the sender's list is emptied. The copy
		// goes only under the receiver, whose list is created on first use.
		data.notices.get(sender).clear();
		data.notices.computeIfAbsent(receiver, id -> new CopyOnWriteArrayList<>()).add(notice);
		return notice;
	}

	/** Pulls the list down by touch, as a user does, and waits for the rows; returns the list. */
	private static ListView pull(MainActivity main, int rows) {
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.notice_list);
		// All events share one timestamp and x of 20. y runs from 10 past 900, a drag long enough
		// to set off the refresh, and the final UP releases it.
		long t = SystemClock.uptimeMillis();
		int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 70},
				{MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}};
		for (int[] move : moves) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 20, move[1], 0));
		}
		ListView list = pull.getRefreshableView();
		TestBackend.until(() -> Screens.count(list) == rows);
		return list;
	}

	private static View row(ListView list, int position) {
		// position counts notices from 0, and the header views are skipped by adding their count.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	@Test
	public void pullLoadsUnreadNoticesAndTapReadsOneAndOpensItsPost() throws Exception {
		MainActivity main = noticeTab("notice-pull@example.com");
		long me = CurrentUser.getUserId();
		long pilot = data.userByField("email", "pilot@example.com").getLong("userId");
		// The first notice is already marked read with status 1 and the second is unread, so the
		// pull shows a single row.
		held(me, pilot, Data.NOTICE_REPLY_POST, 77L, "评论了你的帖子").put("status", 1);
		JSONObject comment = held(me, pilot, Data.NOTICE_REPLY_POST, 78L, "评论了你的帖子");

		ListView list = pull(main, 1);
		View row = row(list, 0);
		assertEquals("驾驶员 评论了你的帖子", ((TextView) row.findViewById(R.id.notice_list_item_text)).getText().toString());

		row.performClick();
		Intent post = shadowOf(main).getNextStartedActivity();
		assertEquals(PostInfoActivity.class.getName(), post.getComponent().getClassName());
		// held returned the very object stored in the data, so tapping the row can be seen turning
		// that object's status to read.
		TestBackend.until(() -> comment.optInt("status") == 1);
	}

	@Test
	public void approvingAJoinRequestShowsAgreedAndMakesTheApplicantAMember() throws Exception {
		MainActivity main = noticeTab("notice-join@example.com");
		long me = CurrentUser.getUserId();
		long pilot = data.userByField("email", "pilot@example.com").getLong("userId");
		long dimensionId = data.nextId();
		// The signed-in user owns the new dimension and is its only member, so the pilot's join
		// request comes to them.
		JSONObject dimension = new JSONObject().put("dimensionId", dimensionId).put("name", "审核次元").put("description", "")
				.put("userId", me).put("joinType", 2).put("members", new JSONArray().put(me));
		data.dimensions.put(dimensionId, dimension);
		JSONObject request = held(me, pilot, Data.NOTICE_JOIN_DIMENSION, dimensionId, "申请加入你的次元");

		ListView list = pull(main, 1);
		row(list, 0).findViewById(R.id.agree).performClick();
		TestBackend.until(() -> request.optInt("dealStatus") == 1);
		TestBackend.until(() -> "已同意".equals(((TextView) row(list, 0).findViewById(R.id.checkResult)).getText().toString()));
		// Approval appends the pilot after the owner, at index 1 of the members.
		assertEquals(pilot, dimension.getJSONArray("members").getLong(1));
	}

	@Test
	public void aFullPageOfNoticesFromOneHeartbeatShowsOnTheNoticeTabAndItsBadgeOnce() throws Exception {
		long me = data.addUser("notice-batch@example.com", "读者", "123456");
		data.userTags.get(me).add(1L);
		MainActivity main = Screens.signIn("notice-batch@example.com", "123456");
		long pilot = data.userByField("email", "pilot@example.com").getLong("userId");
		JSONObject newest = null;
		// 29 held notices are added, and newest keeps the last one added.
		for (int i = 0; i < 29; i++) {
			newest = held(me, pilot, Data.NOTICE_REPLY_POST, 100L + i, "评论了你的帖子");
		}
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.notice_list)).getRefreshableView();
		NumberNotifyView badge = (NumberNotifyView) main.findViewById(R.id.tab_notices_notify);
		// the next heartbeat brings the newest 25 as one full page; opening the tab gives the list focus, which lays it out
		MainActivityTest.heartbeatUntil(() -> Screens.count(list) == 25);
		main.findViewById(R.id.tabNotice).performClick();
		assertEquals(25, Screens.count(list));
		// One heartbeat's full page puts 25 on the badge and moves the last message id to the
		// newest notice.
		assertEquals(25, badge.getNum());
		assertEquals(newest.getLong("noticeId"), CurrentUser.getLastMessageId());

		// pulling up loads the older 4; later heartbeats bring only the notice that came since
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof NoticeFragment) {
				((NoticeFragment) fragment).onPullUpToRefresh(null);
			}
		}
		TestBackend.until(() -> Screens.count(list) == 29);
		held(me, pilot, Data.NOTICE_REPLY_POST, 200L, "评论了你的帖子");
		// A single new notice arrives by heartbeat, giving 30 rows. The badge reads 26 because
		// only that notice is added to the 25 already counted.
		MainActivityTest.heartbeatUntil(() -> Screens.count(list) == 30);
		assertEquals(26, badge.getNum());
	}
}
