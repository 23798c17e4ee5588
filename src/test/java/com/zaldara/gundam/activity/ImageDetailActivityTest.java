/*
 * Robolectric tests for the picture viewer, opened as StartActivityManager opens it. Posts and
 * pictures are stored straight into TestBackend's data. The tests swipe through a post's pictures,
 * burn and un-burn one, and open comments. They also cover burning on a deleted post, saving a
 * still picture, and saving a GIF shown in a web view. signIn, open, comment, id and toast are
 * static helpers. They seed the backend, start the screen and wait for asynchronous results, and
 * tests elsewhere may call them too.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.network.SaniiAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {

	static final Data DATA = TestBackend.BACKEND.data;

	@Test
	public void swipeThePicturesOfAPostAndBurnOne() throws Exception {
		long pilot = pilot();
		signIn("swiper@example.com");
		// Three pictures of different sizes are stored. Their keys, joined by commas, become the
		// post's picUrls and the screen's page list.
		String[] keys = {DATA.store(TestBackend.png(40, 30)), DATA.store(TestBackend.png(30, 40)), DATA.store(TestBackend.png(50, 50))};
		long postId = DATA.addPost(pilot, "三张图", String.join(",", keys), 0, null, 0).getLong("postId");
		// Commenting on the first picture only makes the first page's comment count read "1 评论".
		comment(id(keys[0]), pilot, "第一张好看");
		ImageDetailActivity screen = open(String.join(",", keys), postId, false);
		TextView comments = (TextView) screen.findViewById(R.id.comment_count);
		// The count's text is set before its view is shown, so the wait needs both conditions.
		TestBackend.until(() -> "1 评论".contentEquals(comments.getText()) && comments.getVisibility() == View.VISIBLE);
		// The counter is one-based: page index 0 of three shows "1/3".
		assertEquals("1/3", text(screen, R.id.image_count));

		screen.findViewById(R.id.burning).performClick();
		toast("燃图成功");
		assertEquals("1 点燃", text(screen, R.id.burning_count));
		List<JSONObject> notices = DATA.notices.get(pilot);
		// The post owner's newest notice names the burned picture's key.
		assertEquals(keys[0], notices.get(notices.size() - 1).getString("targetImage"));
		// A second click on the same button takes the burn back.
		screen.findViewById(R.id.burning).performClick();
		toast("取消燃图成功");

		((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1);
		// Moving to page index 1 must update the counter to "2/3".
		assertEquals("2/3", text(screen, R.id.image_count));
		screen.findViewById(R.id.comment).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
		// businessType 2 matches what comment() stores for picture comments. businessId must be
		// the second picture's id.
		assertEquals(2, intent.getIntExtra("businessType", 0));
		assertEquals(id(keys[1]), intent.getLongExtra("businessId", 0));
	}

	@Test
	public void burningAPictureOfADeletedPostSaysSo() throws Exception {
		signIn("toolate@example.com");
		String key = DATA.store(TestBackend.png(40, 30));
		JSONObject post = DATA.addPost(pilot(), "", key + "," + DATA.store(TestBackend.png(30, 30)), 0, null, 0);
		ImageDetailActivity screen = open(post.getString("picUrls"), post.getLong("postId"), false);
		// The post is marked yn = 0 only after the screen has opened, so the burn request meets a
		// post that is already deleted.
		post.put("yn", 0);
		screen.findViewById(R.id.burning).performClick();
		toast("图片已被删除");
	}

	@Test
	public void saveAPictureToTheAlbum() throws Exception {
		signIn("saver@example.com");
		String key = DATA.store(TestBackend.png(40, 30));
		ImageDetailActivity screen = open(key, DATA.addPost(pilot(), "存图", key, 0, null, 0).getLong("postId"), true);
		View loading = screen.findViewById(R.id.loading);
		// The loading view hides once the picture is in, and downloading before then would have
		// nothing to save.
		TestBackend.until(() -> loading.getVisibility() == View.GONE);
		// The DCIM folder is created so the album folder can be made. The failing GIF test leaves
		// it out.
		new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();

		screen.findViewById(R.id.download).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("保存图片成功（") && toast.contains("/DCIM/9dii/9dii_"));
		// substring(7, length-1) strips the seven characters of "保存图片成功（" and the closing "）",
		// leaving the saved file's path.
		assertTrue(new File(toast.substring(7, toast.length() - 1)).length() > 0);
	}

	@Test
	public void aGifIsDownloadedForTheWebViewAndSaved() throws Exception {
		signIn("gif@example.com");
		byte[] gif = gif();
		String key = DATA.store(gif);
		ImageDetailActivity screen = openGif(key);
		// A GIF is shown by loading the bundled imageView.html page instead of an image view.
		assertEquals("file:///android_asset/imageView.html", shadowOf((android.webkit.WebView) screen.findViewById(R.id.imageWebView)).getLastLoadedUrl());
		// The exact GIF bytes must sit at the cache path that SaniiAPI derives from the key.
		assertArrayEquals(gif, Files.readAllBytes(new File(SaniiAPI.getCacheUrlByImageKey(key)).toPath()));

		new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
		screen.findViewById(R.id.download).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		// The saved file keeps the .gif extension, and below its bytes must equal the original.
		assertTrue(toast, toast.endsWith(".gif）"));
		assertArrayEquals(gif, Files.readAllBytes(new File(toast.substring(7, toast.length() - 1)).toPath()));
	}

	@Test
	public void aGifThatCannotBeCopiedIsNotReportedAsSaved() throws Exception {
		signIn("nogif@example.com");
		ImageDetailActivity screen = openGif(DATA.store(gif()));

		// No DCIM folder, so the album folder cannot be made and the copy fails.
		screen.findViewById(R.id.download).performClick();
		assertEquals("保存图片失败", ShadowToast.getTextOfLatestToast());
	}

	private static byte[] gif() throws Exception {
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		// ImageIO encodes a blank 20 by 20 RGB image as GIF, giving real GIF bytes to store.
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "gif", gif);
		return gif.toByteArray();
	}

	/** Opens a post of the pilot's holding the GIF and waits for its web view to show. */
	private static ImageDetailActivity openGif(String key) throws Exception {
		ImageDetailActivity screen = open(key, DATA.addPost(pilot(), "动图", key, 0, null, 0).getLong("postId"), true);
		View web = screen.findViewById(R.id.imageWebView);
		TestBackend.until(() -> web.getVisibility() == View.VISIBLE);
		return screen;
	}

	static long pilot() throws Exception {
		return DATA.userByField("email", "pilot@example.com").getLong("userId");
	}

	static void signIn(String email) throws Exception {
		DATA.userTags.get(DATA.addUser(email, email.substring(0, email.indexOf('@')), "123456")).add(1L);
		Screens.signIn(email, "123456");
	}

	/** The viewer as StartActivityManager.startImageDetailActivity opens it. */
	static ImageDetailActivity open(String picUrls, long postId, boolean single) {
		// The viewer always starts at position 0 with interaction on. single sets isSingleModel.
		return Screens.start(ImageDetailActivity.class, new Intent().putExtra("postId", postId).putExtra("picUrls", picUrls)
				.putExtra("position", 0).putExtra("isSingleModel", single).putExtra("isInteractive", true));
	}

	static long id(String key) {
		// The image id is read as the number between the first eight and the last two characters
		// of a store key.
		return Long.parseLong(key.substring(8, key.length() - 2));
	}

	static String text(ImageDetailActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void comment(long imageId, long userId, String text) throws Exception {
		long id = DATA.nextId();
		// The comment goes straight into the backend's map under a fresh id, as a picture comment
		// (businessType 2) with no burns yet.
		DATA.comments.put(id, new JSONObject().put("commentId", id).put("businessId", imageId).put("businessType", 2)
				.put("userId", userId).put("text", text).put("picKey", "").put("created", System.currentTimeMillis())
				.put("burnCount", 0).put("burners", new JSONArray()));
	}

	static void toast(String text) {
		// Toasts come from asynchronous replies, so this waits for the text instead of reading it
		// once.
		TestBackend.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
