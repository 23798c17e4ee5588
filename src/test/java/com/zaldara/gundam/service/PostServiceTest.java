/*
 * Runs PostService directly and checks how queued posts are sent, fail, are cancelled and are
 * resent. The helpers write a small picture to disk, build PostContent for the signed-in user, and
 * look for a post's text in the shared data. cancelScreen lets CancelPostActivity bind to the
 * service instance under test. Each test signs in before building content, because content reads
 * the current user's id.
 */
package com.zaldara.gundam.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.activity.CancelPostActivity;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.domain.PostContent;
import com.zaldara.gundam.system.SystemConstants;
import com.zaldara.gundam.util.Json2BeanUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class PostServiceTest {

	static final Data DATA = TestBackend.BACKEND.data;
	/**
	 * The Robolectric application, whose shadow holds the queues of started activities and the
	 * binding set up by cancelScreen.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	/** A 20 x 20 picture of that name in the device's DCIM folder. */
	private static File picture(String name) throws Exception {
		// Writing again under the same name replaces the file; mkdirs creates the DCIM folder when
		// it is missing.
		File picture = new File(SystemConstants.SAVE_FILE_PATH + "/DCIM/" + name);
		picture.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
		return picture;
	}

	static PostContent content(String text, String... pictures) {
		PostContent post = new PostContent();
		post.setUserId("" + CurrentUser.getUserId());
		post.setText(text);
		post.setDimensionId(0L);
		// Without pictures setPicPath is never called, so the post keeps whatever picture path
		// PostContent starts with.
		if (pictures.length > 0) {
			post.setPicPath(pictures);
		}
		return post;
	}

	boolean posted(String text) {
		for (JSONObject post : DATA.posts.values()) {
			// optString gives an empty string for a post without text, so such a post never
			// matches a non-empty text.
			if (post.optString("text").equals(text)) {
				return true;
			}
		}
		return false;
	}

	/** CancelPostActivity as the notification or the failure starts it, bound to the running service. */
	CancelPostActivity cancelScreen(PostService service, Intent intent) {
		// Any bind to PostService from this application now receives the running service's binder,
		// so the activity's cancel or resend reaches the queue the test filled.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PostService.class), service.onBind(null));
		return Robolectric.buildActivity(CancelPostActivity.class, intent).setup().get();
	}

	@Test
	public void aRepostOfADeletedPostFailsAndOffersResend() throws Exception {
		Screens.signIn("fan@example.com", "123456");
		long pilot = DATA.userByField("email", "pilot@example.com").getLong("userId");
		JSONObject original = DATA.addPost(pilot, "原帖", "", 0, null, 0);
		Json2BeanUtil.getPost(DATA.postJson(original.getLong("postId"), CurrentUser.getUserId()));
		// Setting yn to 0 deletes the original before the repost is sent, so sending fails with
		// the message checked below.
		original.put("yn", 0);
		File picture = picture("again.png");
		PostContent repost = content("补发的帖子", picture.getPath());
		repost.setRepostId(original.getLong("postId"));
		PostService service = Robolectric.buildService(PostService.class).create().get();
		service.startPostTask(repost);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// While sending, the service shows a notification under id 901100 whose title carries the
		// post text.
		Notification sending = shadowOf(notifications).getNotification(901100);
		assertEquals("帖子 补发的帖子 发布中", shadowOf(sending).getContentTitle().toString());

		TestBackend.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent failed = shadowOf(app).getNextStartedActivity();
		assertEquals(CancelPostActivity.class.getName(), failed.getComponent().getClassName());
		assertEquals("帖子 补发的帖子 发送失败 原贴已被删除", failed.getStringExtra(PostService.INTENT_KEY_REPOST_MESSAGE));
		assertFalse(posted("补发的帖子"));

		// The original is restored before resending, so the second attempt can succeed.
		original.put("yn", 1);
		CancelPostActivity resend = cancelScreen(service, failed);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("帖子 补发的帖子 发送失败 原贴已被删除", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestBackend.until(resend::isFinishing);
		Intent again;
		// Other started services are skipped until one carries the post; if the queue runs out
		// first, the call yields null and hasExtra throws.
		do {
			again = shadowOf(resend).getNextStartedService();
		} while (!again.hasExtra(PostService.INTENT_KEY_POST));
		// The resend intent is delivered by hand to the same service instance, with start id 2.
		service.onStartCommand(again, 0, 2);
		TestBackend.until(() -> "帖子 补发的帖子 发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one repost is stored, and it carries picture URLs, so the picture went up with
		// the resend.
		assertEquals(1, DATA.posts.values().stream().filter(p -> p.optString("text").equals("补发的帖子")
				&& p.optLong("repostId") == original.optLong("postId") && !p.optString("picUrls").isEmpty()).count());
	}

	@Test
	public void aPendingPostCanBeCancelled() throws Exception {
		Screens.signIn("fan@example.com", "123456");
		File picture = picture("first.png");
		PostService service = Robolectric.buildService(PostService.class).create().get();
		service.startPostTask(content("先发的帖", picture.getPath()));
		PostContent waiting = content("取消的帖");
		service.startPostTask(waiting);

		// The status key is read after startPostTask and picks which queued post the screen
		// cancels.
		Intent cancel = new Intent(app, CancelPostActivity.class).putExtra(PostService.INTENT_KEY_CANCEL_POST, waiting.getStatus().key);
		cancelScreen(service, cancel);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定取消吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Cancelling the queued post leaves the first one running, and it still reports success.
		TestBackend.until(() -> "帖子 先发的帖 发送成功".equals(ShadowToast.getTextOfLatestToast()));
		service.startPostTask(content("后发的帖"));
		TestBackend.until(() -> posted("后发的帖"));
		assertFalse(posted("取消的帖"));
	}

	@Test
	public void eachSendingNotificationCancelsItsOwnPost() throws Exception {
		Screens.signIn("fan@example.com", "123456");
		File picture = picture("two.png");
		PostService service = Robolectric.buildService(PostService.class).create().get();
		PostContent first = content("第一帖", picture.getPath());
		service.startPostTask(first);
		service.startPostTask(content("第二帖", picture.getPath()));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent tap = shadowOf(notifications).getNotification(first.getStatus().key).contentIntent;
		// Each post's notification is filed under its status key, and tapping it carries that same
		// key to the cancel screen.
		assertEquals(first.getStatus().key, shadowOf(tap).getSavedIntent().getIntExtra(PostService.INTENT_KEY_CANCEL_POST, 0));
	}
}
