/*
 * Drives the comment screen against an in-process backend whose records the tests seed and inspect
 * directly through DATA. Each test signs in a fresh account, sets up a post or comments on the
 * server, and opens the screen for a business type and id. It then works the editor and waits with
 * TestBackend.until for the list, a toast or server state to change. The static helpers at the end
 * give the tests their sign-in, opening intent, sending and server-side comments.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	/**
	 * The static store is shared by every test in the run, so records pile up; each test signs in
	 * its own email and checks only the post it makes.
	 */
	static final Data DATA = TestBackend.BACKEND.data;

	@Test
	public void firstCommentOnAPostIsCountedAndNoticed() throws Exception {
		long pilot = pilot();
		long me = signIn("sofa@example.com");
		long postId = DATA.addPost(pilot, "求评论", "", 0, null, 0).getLong("postId");
		CommentActivity screen = open(1, postId);
		// The header view appears once the first load finishes; with no comments it holds the
		// prompt checked next.
		TestBackend.until(() -> screen.list.getHeaderViewsCount() == 1);
		assertEquals("暂时没有评论，快来抢沙发吧！", ((TextView) screen.headView).getText().toString());

		send(screen, "沙发！");
		toast("评论成功");
		TestBackend.until(() -> screen.adapter.getCount() == 1);
		assertEquals("沙发！", text(screen, 0));
		assertEquals(1, DATA.posts.get(postId).getLong("commentsCount"));
		List<JSONObject> notices = DATA.notices.get(pilot);
		// Takes the newest notice, because the pilot's list may already hold notices from other
		// tests.
		JSONObject notice = notices.get(notices.size() - 1);
		assertEquals(Data.NOTICE_REPLY_POST, notice.getInt("type"));
		assertEquals(me, notice.getLong("senderId"));
		assertEquals("沙发！", notice.getString("content"));
	}

	@Test
	public void olderCommentsLoadFromTheFooter() throws Exception {
		long pilot = pilot();
		signIn("older@example.com");
		long postId = DATA.addPost(pilot, "热门讨论", "", 0, null, 0).getLong("postId");
		// Twenty-one comments are one more than the first page: the screen shows 20, newest first,
		// so 第21楼 is at 0, and the footer click adds the remaining 第1楼 at index 20.
		for (int i = 1; i <= 21; i++) {
			comment(postId, 1, pilot, "第" + i + "楼", "");
		}
		CommentActivity screen = open(1, postId);
		TestBackend.until(() -> screen.adapter.getCount() == 20);
		assertEquals("第21楼", text(screen, 0));
		screen.loadMore.performClick();
		TestBackend.until(() -> screen.adapter.getCount() == 21);
		assertEquals("第1楼", screen.adapter.getItem(20).getText());
	}

	/** Real text measuring: the name is drawn into the editor as a picture. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void replyNamesTheCommenter() throws Exception {
		long pilot = pilot();
		signIn("replier@example.com");
		long postId = DATA.addPost(pilot, "来回复我", "", 0, null, 0).getLong("postId");
		comment(postId, 1, pilot, "有人吗", "");
		CommentActivity screen = open(1, postId);
		// Rows must be laid out, not just counted, because the reply button is looked up on the
		// first child view.
		TestBackend.until(() -> screen.list.getChildCount() > 0 && screen.adapter.getCount() == 1);
		screen.list.getChildAt(0).findViewById(R.id.comment_reply).performClick();
		assertTrue(((EditText) screen.findViewById(R.id.comment_editor)).getText().toString().startsWith("回复"));

		screen.findViewById(R.id.comment_editor_send).performClick();
		toast("评论成功");
		TestBackend.until(() -> screen.adapter.getCount() == 2);
		// The stored reply holds the name as a placeholder: 回复, a space, then {c,<pilot id>,驾驶员 },
		// with the braces escaped for the regex.
		assertTrue(screen.adapter.getItem(0).getText().matches("回复 \\{c," + pilot + ",驾驶员 \\}"));
	}

	/** Real text measuring, as above. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aMentionNoticesTheUserUnlessTheAtSettingIsOff() throws Exception {
		long fan = DATA.userByField("email", "fan@example.com").getLong("userId");
		long me = signIn("mentioner@example.com");
		long postId = DATA.addPost(pilot(), "谁在", "", 0, null, 0).getLong("postId");
		comment(postId, 1, fan, "我在", "");
		CommentActivity screen = open(1, postId);
		TestBackend.until(() -> screen.list.getChildCount() > 0 && screen.adapter.getCount() == 1);
		screen.list.getChildAt(0).findViewById(R.id.comment_reply).performClick();
		screen.findViewById(R.id.comment_editor_send).performClick();
		TestBackend.until(() -> screen.adapter.getCount() == 2);
		// Replying to the fan's comment mentions the fan, so the fan's list must hold one at
		// notice with this user as sender and the post as target.
		List<JSONObject> notices = DATA.notices.get(fan);
		assertEquals(1, notices.size());
		assertEquals(Data.NOTICE_AT, notices.get(0).getInt("type"));
		assertEquals(me, notices.get(0).getLong("senderId"));
		assertEquals(postId, notices.get(0).getLong("targetId"));

		// Writes value 3 under privilege key 100102 for the fan, the state this test treats as the
		// at setting being off; the next reply must then add no notice.
		DATA.privileges.computeIfAbsent(fan, id -> new java.util.HashMap<>()).put(100102, 3);
		// Child 1 is the fan's comment, because the first reply now sits at 0; replying to it
		// mentions the fan again.
		TestBackend.until(() -> screen.list.getChildCount() > 1);
		screen.list.getChildAt(1).findViewById(R.id.comment_reply).performClick();
		screen.findViewById(R.id.comment_editor_send).performClick();
		TestBackend.until(() -> screen.adapter.getCount() == 3);
		assertEquals(1, notices.size());
	}

	@Test
	public void photoCommentUploadsThePictureFirst() throws Exception {
		long pilot = pilot();
		signIn("photo@example.com");
		long postId = DATA.addPost(pilot, "晒图", "", 0, null, 0).getLong("postId");
		CommentActivity screen = open(1, postId);
		TestBackend.until(() -> screen.list.getHeaderViewsCount() == 1);

		screen.findViewById(R.id.comment_editor_select_image).performClick();
		Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
		File picture = File.createTempFile("comment", ".png");
		Files.write(picture.toPath(), TestBackend.png(60, 40));
		// Answers the album intent with code 1 and the temporary file's path in the photos extra.
		shadowOf(screen).receiveResult(album, 1, new Intent().putStringArrayListExtra("photos", new ArrayList<>(Arrays.asList(picture.getPath()))));
		send(screen, "看图");
		// A comment with a picture ends with its own toast text, not the 评论成功 of a text comment.
		toast("发送评论成功");
		TestBackend.until(() -> screen.adapter.getCount() == 1);
		String picKey = screen.adapter.getItem(0).getPicKey();
		// The comment's picture key must name an image the backend stored, so the upload must have
		// run.
		assertTrue(DATA.images.containsKey(picKey));
		assertEquals(1, DATA.posts.get(postId).getLong("commentsCount"));
	}

	@Test
	public void emptyTextAndDeletedTargetsAreRefused() throws Exception {
		long pilot = pilot();
		signIn("refused@example.com");
		String key = DATA.store(TestBackend.png(30, 30));
		JSONObject post = DATA.addPost(pilot, "将被删除", key, 0, null, 0);
		CommentActivity screen = open(1, post.getLong("postId"));
		TestBackend.until(() -> screen.list.getHeaderViewsCount() == 1);
		// The empty editor is refused at once: the toast is read without waiting.
		screen.findViewById(R.id.comment_editor_send).performClick();
		assertEquals("内容不可为空", ShadowToast.getTextOfLatestToast());

		// The image id is read from the key by dropping its first eight and last two characters;
		// business type 2 opens comments on the picture.
		long imageId = Long.parseLong(key.substring(8, key.length() - 2));
		CommentActivity imageScreen = open(2, imageId);
		TestBackend.until(() -> imageScreen.list.getHeaderViewsCount() == 1);
		// yn 0 on the server's record marks the post deleted; both screens are already open, so
		// the refusal comes on sending, not on loading.
		post.put("yn", 0);
		send(screen, "还在吗");
		toast("帖子已被删除");
		send(imageScreen, "图呢");
		toast("图片已被删除");
		int comments = 0;
		for (JSONObject comment : DATA.comments.values()) {
			// Counts comments on either the post or its picture; none may have been stored.
			comments += comment.getLong("businessId") == post.getLong("postId") || comment.getLong("businessId") == imageId ? 1 : 0;
		}
		assertEquals(0, comments);
	}

	@Test
	public void aRefusedTextCommentStaysInTheEditor() throws Exception {
		signIn("kept@example.com");
		JSONObject post = DATA.addPost(pilot(), "快删了", "", 0, null, 0);
		CommentActivity screen = open(1, post.getLong("postId"));
		TestBackend.until(() -> screen.list.getHeaderViewsCount() == 1);
		post.put("yn", 0);
		send(screen, "别删");
		toast("帖子已被删除");
		assertEquals("别删", ((EditText) screen.findViewById(R.id.comment_editor)).getText().toString());
	}

	static long pilot() throws Exception {
		return DATA.userByField("email", "pilot@example.com").getLong("userId");
	}

	static long signIn(String email) throws Exception {
		long id = DATA.addUser(email, email.substring(0, email.indexOf('@')), "123456");
		// Tag 1 is added so that sign-in lands on the main screen, as Dimensions.signInNew does.
		DATA.userTags.get(id).add(1L);
		Screens.signIn(email, "123456");
		return id;
	}

	static CommentActivity open(int businessType, long businessId) {
		// The extras choose what is commented on: in these tests type 1 with a post id, or type 2
		// with an image id.
		return Screens.start(CommentActivity.class, new Intent().putExtra("businessType", businessType).putExtra("businessId", businessId));
	}

	static void send(CommentActivity screen, String text) {
		((EditText) screen.findViewById(R.id.comment_editor)).setText(text);
		screen.findViewById(R.id.comment_editor_send).performClick();
	}

	static String text(CommentActivity screen, int position) {
		return screen.adapter.getItem(position).getText();
	}

	/** A comment made on the server, as comment/add stores it. */
	static void comment(long businessId, int businessType, long userId, String text, String picKey) throws Exception {
		long id = DATA.nextId();
		DATA.comments.put(id, new JSONObject().put("commentId", id).put("businessId", businessId).put("businessType", businessType)
				.put("userId", userId).put("text", text).put("picKey", picKey).put("created", System.currentTimeMillis())
				.put("burnCount", 0).put("burners", new JSONArray()));
	}

	static void toast(String text) {
		// Polls rather than reading once, since the toast follows a backend reply that comes
		// later.
		TestBackend.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
