/*
 * Robolectric tests that drive the post editor against the in-process test backend. Each test
 * signs a user in through the login screen, opens the editor from the main screen, fills it in and
 * presses send. Sending only queues a service start, so deliver takes that start and runs
 * PostService by hand. The test then waits for the success toast and reads the stored post back
 * from the backend data with lastPostOf. Pictures come from putOnDevice, which writes a real PNG
 * into the media store so that the album grid can list it.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.EntityMap.EntityMap;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.fragment.PhotoAlbumFragment;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.service.PostService;
import com.zaldara.gundam.text.SpanFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class AddPostActivityTest {

	/**
	 * The backend's data held in memory; tests seed users, follows and posts in it directly and
	 * read the results back from it.
	 */
	static final Data DATA = TestBackend.BACKEND.data;

	/** A new user with a tag (so login goes to Main), signed in through the login screen. */
	static MainActivity signInNew(String email) throws Exception {
		long id = DATA.addUser(email, email.substring(0, email.indexOf('@')), "123456");
		DATA.userTags.get(id).add(1L);
		return Screens.signIn(email, "123456");
	}

	static AddPostActivity openAddPost(MainActivity main) {
		// The editor is reached in two taps, first the flower button and then add_post;
		// Screens.next returns the activity the main screen started.
		main.findViewById(R.id.flower).performClick();
		main.findViewById(R.id.add_post).performClick();
		return Screens.next(main);
	}

	/** Hands what the screen asked of PostService to the service, as the system would. */
	static PostService deliver() {
		Intent intent;
		// Skips other services the app started until it reaches the one carrying a post; once the
		// queue is empty getNextStartedService returns null and the loop throws.
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!intent.hasExtra(PostService.INTENT_KEY_POST));
		// create only runs onCreate, so onStartCommand is called directly with start id 1 to make
		// the service handle the post.
		PostService service = Robolectric.buildService(PostService.class, intent).create().get();
		service.onStartCommand(intent, 0, 1);
		return service;
	}

	static JSONObject lastPostOf(long userId) {
		JSONObject last = null;
		// Keeps the highest postId among the user's posts, so the latest post wins; returns null
		// if the user has none, and optLong reads a missing field as 0.
		for (JSONObject post : DATA.posts.values()) {
			if (post.optLong("userId") == userId && (last == null || post.optLong("postId") > last.optLong("postId"))) {
				last = post;
			}
		}
		return last;
	}

	@Test
	public void postChecksAndDraftConfirm() throws Exception {
		AddPostActivity addPost = openAddPost(signInNew("checks@example.com"));
		// Empty text with no picture gets the empty-content toast, and text with no picture gets
		// the picture toast, so the text is checked first.
		addPost.findViewById(R.id.post_add_send).performClick();
		assertEquals("内容不可为空", ShadowToast.getTextOfLatestToast());
		((EditText) addPost.findViewById(R.id.post_add_text)).setText("没有图");
		addPost.findViewById(R.id.post_add_send).performClick();
		assertEquals("至少要上传一张图片", ShadowToast.getTextOfLatestToast());

		// Back with text in the editor asks for confirmation instead of closing; the positive
		// button discards the draft and the test waits until the screen is finishing.
		addPost.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要放弃当前编辑的内容么？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestBackend.until(addPost::isFinishing);
	}

	@Test
	public void aPictureFromTheDeviceIsPostedAndShownInAFollowersTimeline() throws Exception {
		// A 40 by 20 PNG is put on the device before the editor opens, so the album grid lists it.
		String picture = putOnDevice("sunset.png", 40, 20);
		// The follower also gets tag 1, so signing in later lands on the main screen where the
		// timeline is read.
		long follower = DATA.addUser("follower@example.com", "粉丝", "123456");
		DATA.userTags.get(follower).add(1L);

		MainActivity main = signInNew("poster@example.com");
		long poster = DATA.userByField("email", "poster@example.com").getLong("userId");
		DATA.follow(follower, poster);
		AddPostActivity addPost = openAddPost(main);
		GridView grid = (GridView) addPost.findViewById(R.id.photo_album_grid);
		int at = ((PhotoAlbumFragment.PhotoAlbumAdapter) grid.getAdapter()).getPosition(picture);
		// The new picture is expected at grid position 2; the click passes that position as the
		// row id as well.
		assertEquals(2, at);
		grid.performItemClick(null, at, at);
		((EditText) addPost.findViewById(R.id.post_add_text)).setText("夕阳");
		addPost.findViewById(R.id.post_add_send).performClick();
		// deliver runs PostService so the post reaches the backend; the success toast names the
		// post's text.
		deliver();
		TestBackend.until(() -> "帖子 夕阳 发送成功".equals(ShadowToast.getTextOfLatestToast()));

		// picUrls holds the key the upload stored. The follower's timeline must show the text, and
		// the image served at that key's URL must match the stored bytes exactly.
		String key = lastPostOf(poster).getString("picUrls");
		MainActivity followerMain = Screens.signIn("follower@example.com", "123456");
		TestBackend.until(() -> Screens.describe(followerMain).contains("夕阳"));
		try (InputStream served = new URL(SaniiAPI.getUrlByImageKey(key)).openStream()) {
			assertArrayEquals(DATA.images.get(key), readAll(served));
		}
	}

	@Test
	public void aRepostGoesToTheOriginalAndTheAudienceIsChosen() throws Exception {
		long pilot = DATA.userByField("email", "pilot@example.com").getLong("userId");
		long original = DATA.addPost(pilot, "原帖", "", 0, null, 0).getLong("postId");
		MainActivity main = signInNew("reposter@example.com");
		// After following pilot, refreshing the home list loads the original post, and the test
		// waits until EntityMap holds it before opening the editor on it.
		DATA.follow(CurrentUser.getUserId(), pilot);
		main.getHomeFragment().backTopAndRefresh();
		TestBackend.until(() -> EntityMap.getPost(original) != null);

		// Opened with a repost id and dimension id 77, the audience label reads 次元; choosing
		// public on the audience screen changes it to 公开.
		Intent intent = new Intent(main, AddPostActivity.class).putExtra(AddPostActivity.INTENT_KEY_REPOST, original).putExtra(AddPostActivity.INTENT_KEY_DEMENSION, 77L);
		AddPostActivity addPost = Screens.start(AddPostActivity.class, intent);
		TextView range = (TextView) addPost.findViewById(R.id.post_range);
		assertEquals("次元", range.getText().toString());
		addPost.findViewById(R.id.post_right_group).performClick();
		// The started intent is peeked rather than taken, so Screens.next can still open it; it is
		// kept to hand the audience screen's result back through receiveResult.
		Intent asked = shadowOf(addPost).peekNextStartedActivity();
		SelectPostRangActivity audience = Screens.next(addPost);
		audience.findViewById(R.id.public_range).performClick();
		shadowOf(addPost).receiveResult(asked, shadowOf(audience).getResultCode(), shadowOf(audience).getResultIntent());
		assertEquals("公开", range.getText().toString());

		((EditText) addPost.findViewById(R.id.post_add_text)).setText("转发一下");
		addPost.findViewById(R.id.post_add_send).performClick();
		deliver();
		TestBackend.until(() -> "帖子 转发一下 发送成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject repost = lastPostOf(CurrentUser.getUserId());
		// The repost records the original's id and dimension 0 once the public audience replaced
		// 77, and it raises the original's repostsCount to 1.
		assertEquals(original, repost.getLong("repostId"));
		assertEquals(0, repost.getLong("dimensionId"));
		assertEquals(1, DATA.posts.get(original).getLong("repostsCount"));
	}

	@Test
	public void anUltPostWithAFaceThenTheSkillCoolsDown() throws Exception {
		String picture = putOnDevice("ult.png", 20, 20);
		MainActivity main = signInNew("ulter@example.com");
		// Sends heartbeats until the ult skill is off cooldown, since the last check expects the
		// frozen toast only after this post.
		MainActivityTest.heartbeatUntil(() -> CurrentUser.getUltRemainTime() == 0);
		AddPostActivity addPost = openAddPost(main);
		GridView grid = (GridView) addPost.findViewById(R.id.photo_album_grid);
		int at = ((PhotoAlbumFragment.PhotoAlbumAdapter) grid.getAdapter()).getPosition(picture);
		grid.performItemClick(null, at, at);

		addPost.findViewById(R.id.post_add_face).performClick();
		ViewPager facePages = (ViewPager) addPost.findViewById(R.id.vp_face);
		// Page 0 of the face pager is built directly with instantiateItem; clicking its first face
		// appends (＾▽＾) to the text.
		GridView faces = (GridView) facePages.getAdapter().instantiateItem(facePages, 0);
		faces.performItemClick(null, 0, 0);
		EditText editor = (EditText) addPost.findViewById(R.id.post_add_text);
		assertTrue(editor.getText().toString().endsWith("(＾▽＾)"));

		addPost.findViewById(R.id.post_add_ult).performClick();
		addPost.findViewById(R.id.post_add_send).performClick();
		// With the ult on, the screen is finishing after send, before the service is delivered.
		TestBackend.until(() -> addPost.isFinishing());
		deliver();
		TestBackend.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("发送成功"));
		JSONObject ult = lastPostOf(CurrentUser.getUserId());
		// The stored post carries initiativeSkillType 1 and keeps the face at the end of its text.
		assertEquals(1, ult.getInt("initiativeSkillType"));
		assertTrue(ult.getString("text").endsWith("(＾▽＾)"));

		AddPostActivity again = openAddPost(main);
		// A second ult straight after is refused with the frozen-skill toast.
		again.findViewById(R.id.post_add_ult).performClick();
		assertEquals("技能还在冻结中", ShadowToast.getTextOfLatestToast());
	}

	/** Real text measuring: the mention is drawn as a picture of the nickname. */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test
	public void aMentionFoundThroughContactsGoesIntoTheText() throws Exception {
		// The contact screen is searched for 驾驶, the first match is picked, and its result is
		// handed back to the editor, which then holds the mention that SpanFactory encodes as
		// {c,userId,nickname } with a space before the closing brace.
		AddPostActivity addPost = openAddPost(signInNew("mention@example.com"));
		addPost.findViewById(R.id.post_add_contact).performClick();
		Intent asked = shadowOf(addPost).peekNextStartedActivity();
		ContactActivity contact = Screens.next(addPost);
		((SearchView) contact.findViewById(R.id.search)).setQuery("驾驶", true);
		ListView found = (ListView) contact.findViewById(R.id.search_data_list);
		TestBackend.until(() -> found.getAdapter().getCount() > 0);
		found.performItemClick(null, 0, 0);
		shadowOf(addPost).receiveResult(asked, shadowOf(contact).getResultCode(), shadowOf(contact).getResultIntent());

		User mentioned = (User) found.getAdapter().getItem(0);
		assertEquals("驾驶员", mentioned.getNickName());
		EditText editor = (EditText) addPost.findViewById(R.id.post_add_text);
		assertEquals("{c," + mentioned.getUserId() + ",驾驶员 }", SpanFactory.getEncodeText(editor));
	}

	@Test
	public void theContactSearchStillWorksAfterTheScreenIsRecreated() throws Exception {
		AddPostActivity addPost = openAddPost(signInNew("rotate@example.com"));
		addPost.findViewById(R.id.post_add_contact).performClick();
		// recreate rebuilds the contact screen before the query is typed, so the search must work
		// on the rebuilt views.
		ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, shadowOf(addPost).getNextStartedActivity()).setup().recreate().get();
		((SearchView) contact.findViewById(R.id.search)).setQuery("驾驶", true);
		ListView found = (ListView) contact.findViewById(R.id.search_data_list);
		TestBackend.until(() -> found.getAdapter().getCount() > 0);
		assertEquals("驾驶员", ((User) found.getAdapter().getItem(0)).getNickName());
	}

	/** Adds a picture to the device's media store, as the camera app would, and returns its path there. */
	static String putOnDevice(String name, int width, int height) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
		// The picture goes under DCIM/; insert returns the row's uri, and that row's DATA column
		// gives the file path.
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (Cursor cursor = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
			cursor.moveToFirst();
			File file = new File(cursor.getString(0));
			// The device names the file after its display name; this store adds a number to the file.
			values.clear();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
			resolver.update(uri, values, null, null);
			// The store only records a row, so the folder and an all-black PNG of the given size
			// are written at that path to make the file exist.
			file.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
			return file.getPath();
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Copies in chunks of up to 8192 bytes until read reports no more bytes.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
