/*
 * Drives the buttons of one post row in the signed-in timeline and checks both the screen and the
 * shared backend data afterwards. Each test seeds a user through user, adds a post, signs in and
 * gets that post's row with timelineRow, which searches the window's view tree for the row whose
 * tag holds the post. Results are read from toasts through toast, from started activities through
 * started, and from the posts, notices and suggestions in DATA.
 */
package com.zaldara.gundam.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.activity.AddPostActivity;
import com.zaldara.gundam.activity.CommentActivity;
import com.zaldara.gundam.activity.DimensionInfoActivity;
import com.zaldara.gundam.activity.ImageDetailActivity;
import com.zaldara.gundam.activity.MainActivity;
import com.zaldara.gundam.activity.NudgersActivity;
import com.zaldara.gundam.activity.UserDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.Data;

/** The actions of a post row, in the home timeline of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PostInfoProcessorTest {

	/**
	 * This is the TestBackend data, so users and posts added here are what the app loads after
	 * sign-in.
	 */
	static final Data DATA = TestBackend.BACKEND.data;

	@Test
	public void burnAndUnburnAPostOfAFollowedUser() throws Exception {
		long pilot = DATA.userByField("email", "pilot@example.com").getLong("userId");
		long me = user("burner@example.com", pilot);
		long postId = DATA.addPost(pilot, "可以燃的帖子", "", 0, null, 0).getLong("postId");
		PostInfoProcessor.PostListViewHolder row = timelineRow(Screens.signIn("burner@example.com", "123456"), postId);

		row.burning.performClick();
		toast("燃帖成功");
		assertEquals(1, DATA.posts.get(postId).getLong("burningCount"));
		// The counter text includes trailing spaces, so the match is exact.
		assertEquals("1燃   ", row.interactCount.getText().toString());
		// The burn also adds a notice for the post's author; the newest one is last in that user's
		// list.
		List<JSONObject> notices = DATA.notices.get(pilot);
		JSONObject notice = notices.get(notices.size() - 1);
		assertEquals(Data.NOTICE_BURN, notice.getInt("type"));
		assertEquals(postId, notice.getLong("targetId"));
		assertEquals(me, notice.getLong("senderId"));

		// A second click on the same button undoes the burn and brings the count back to zero.
		row.burning.performClick();
		toast("取消燃帖成功");
		assertEquals(0, DATA.posts.get(postId).getLong("burningCount"));
	}

	@Test
	public void burningAPostDeletedMeanwhileSaysSo() throws Exception {
		long pilot = DATA.userByField("email", "pilot@example.com").getLong("userId");
		user("late@example.com", pilot);
		long postId = DATA.addPost(pilot, "马上删除", "", 0, null, 0).getLong("postId");
		PostInfoProcessor.PostListViewHolder row = timelineRow(Screens.signIn("late@example.com", "123456"), postId);
		// Setting yn to 0 after the row is shown changes only the backend data, so the row still
		// offers the burn button.
		DATA.posts.get(postId).put("yn", 0);

		row.burning.performClick();
		toast("帖子已被删除");
		assertEquals(0, DATA.posts.get(postId).getJSONArray("burners").length());
	}

	@Test
	public void deleteOwnPostAfterConfirming() throws Exception {
		long me = user("deleter@example.com", 0);
		long postId = DATA.addPost(me, "我要删掉它", "", 0, null, 0).getLong("postId");
		MainActivity main = Screens.signIn("deleter@example.com", "123456");
		PostInfoProcessor.PostListViewHolder row = timelineRow(main, postId);

		row.more.performClick();
		// Item 1 of the menu for one's own post opens a second dialog that asks for confirmation.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("删除帖子成功");
		assertEquals(0, DATA.posts.get(postId).getInt("yn"));
		// The row leaves the view tree only after the list refreshes, so the test waits for it.
		TestBackend.until(() -> find(main.getWindow().getDecorView(), postId) == null);
	}

	@Test
	public void reportAnotherUsersPost() throws Exception {
		long pilot = DATA.userByField("email", "pilot@example.com").getLong("userId");
		long me = user("reporter@example.com", pilot);
		long postId = DATA.addPost(pilot, "有问题的帖子", "", 0, null, 0).getLong("postId");
		PostInfoProcessor.PostListViewHolder row = timelineRow(Screens.signIn("reporter@example.com", "123456"), postId);

		row.more.performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// For another user's post the menu has a single entry.
		assertEquals(1, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(0);
		toast("举报成功");
		JSONObject report = DATA.suggestions.get(DATA.suggestions.size() - 1);
		assertEquals(me, report.getLong("userId"));
		assertTrue(report.getString("content").endsWith("举报帖子ID:" + postId));
	}

	@Test
	public void rowLinksOpenTheirScreens() throws Exception {
		long pilot = DATA.userByField("email", "pilot@example.com").getLong("userId");
		long me = user("links@example.com", pilot);
		long dimensionId = DATA.dimensions.keySet().iterator().next();
		String key = DATA.store(TestBackend.png(40, 30));
		long postId = DATA.addPost(pilot, "有图的帖子", key, dimensionId, null, 0).getLong("postId");
		// A second post with 1 as its last argument, and the current user as its only nudger,
		// feeds the nudger count and form checked at the end.
		JSONObject ult = DATA.addPost(pilot, "大招帖", "", 0, null, 1);
		ult.put("nudgerIds", new JSONArray().put(me));
		MainActivity main = Screens.signIn("links@example.com", "123456");
		PostInfoProcessor.PostListViewHolder row = timelineRow(main, postId);

		row.comment.performClick();
		// Each click starts one activity and started takes it off the queue, so the checks must
		// follow the clicks in the same order.
		Intent intent = started(main, CommentActivity.class);
		assertEquals(1, intent.getIntExtra("businessType", 0));
		assertEquals(postId, intent.getLongExtra("businessId", 0));
		row.repost.performClick();
		assertEquals(postId, started(main, AddPostActivity.class).getLongExtra("repostId", 0));
		row.avatar.performClick();
		assertEquals(pilot, started(main, UserDetailActivity.class).getLongExtra("UserId", 0));
		row.dimensionInfoLayout.performClick();
		assertEquals(dimensionId, started(main, DimensionInfoActivity.class).getLongExtra("DimensionId", 0));
		row.pic.performClick();
		intent = started(main, ImageDetailActivity.class);
		assertEquals(key, intent.getStringExtra("picUrls"));
		assertTrue(intent.getBooleanExtra("isSingleModel", false));

		PostInfoProcessor.PostListViewHolder ultRow = timelineRow(main, ult.getLong("postId"));
		assertEquals("1 人助推", ultRow.nudgersCount.getText().toString());
		ultRow.nudgersForm.getChildAt(4).performClick();
		assertEquals(ult.getLong("postId"), started(main, NudgersActivity.class).getLongExtra("postId", 0));
	}

	/** A new user with a tag (so login leads to the main screen) who follows the given user (0: none). */
	static long user(String email, long follows) throws Exception {
		// The display name is the part of the address before '@'; an address without one makes
		// substring throw.
		long id = DATA.addUser(email, email.substring(0, email.indexOf('@')), "123456");
		DATA.userTags.get(id).add(1L);
		if (follows != 0) {
			DATA.follow(id, follows);
		}
		return id;
	}

	static void toast(String text) {
		// Polls until the latest toast shows exactly this text; earlier toasts do not count.
		TestBackend.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Intent started(Activity from, Class<?> type) {
		// Consumes the next started intent and fails unless it targets the given class; with none
		// started, the call throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The row of the post in the timeline, once the timeline shows it. */
	static PostInfoProcessor.PostListViewHolder timelineRow(Activity activity, long postId) {
		// Idling one second lets the timeline's first load run before the row is searched for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestBackend.until(() -> find(activity.getWindow().getDecorView(), postId) != null);
		return (PostInfoProcessor.PostListViewHolder) find(activity.getWindow().getDecorView(), postId).getTag();
	}

	static View find(View view, long postId) {
		// Checks the view itself first, then its children in order, so the first match in
		// depth-first order wins; a branch without a match yields null.
		if (view.getTag() instanceof PostInfoProcessor.PostListViewHolder
				&& ((PostInfoProcessor.PostListViewHolder) view.getTag()).post.getPostId() == postId) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), postId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
