/*
 * Tests the user info screen, which shows a user's header with their posts below it. open starts
 * the screen with a UserId extra. Data is seeded in People.DATA before signing in. The checks
 * cover the header text, newest-first post order, follow taps with their toasts, the edit entry
 * and the avatar change on one's own header.
 */
package com.zaldara.gundam.activity;

import static com.zaldara.gundam.activity.People.DATA;
import static com.zaldara.gundam.activity.People.newUser;
import static com.zaldara.gundam.activity.People.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.business.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	private static UserInfoActivity open(long userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("UserId", userId);
		UserInfoActivity info = Screens.start(UserInfoActivity.class, intent);
		// open waits first for the loading bar to leave the view tree and then for the nick name
		// view to exist, so callers can read the header at once.
		TestBackend.until(() -> info.findViewById(R.id.loading_bar) == null);
		TestBackend.until(() -> info.findViewById(R.id.nick_name) != null);
		return info;
	}

	@Test
	public void anotherUsersHeaderAndPostsAreShownAndFollowedFromTheHeader() throws Exception {
		long me = newUser("访客");
		long other = newUser("博主");
		DATA.addPost(other, "第一帖", null, 0, null, 0);
		DATA.addPost(other, "第二帖", null, 0, null, 0);
		Screens.signIn("访客@example.com", "123456");
		UserInfoActivity info = open(other);
		String screen = Screens.describe(info);
		assertTrue(screen, screen.contains("[博主]") && screen.contains("第二帖") && screen.contains("第一帖"));
		// The later post must come above the earlier one.
		assertTrue(screen, screen.indexOf("第二帖") < screen.indexOf("第一帖"));

		info.findViewById(R.id.relation).performClick();
		toast("关注成功");
		assertTrue(DATA.following.get(me).containsKey(other));
	}

	@Test
	public void aRefusedFollowIsTriedAgainOnTheNextTap() throws Exception {
		long me = newUser("被拒");
		long other = newUser("拒绝者");
		// The blacklist set is created as a concurrent key set when the other user has none.
		// Adding the signed-in user makes the first follow fail.
		DATA.blacklists.computeIfAbsent(other, id -> java.util.concurrent.ConcurrentHashMap.<Long>newKeySet()).add(me);
		Screens.signIn("被拒@example.com", "123456");
		UserInfoActivity info = open(other);
		info.findViewById(R.id.relation).performClick();
		toast("关注失败");

		// With the entry removed, the next tap must send a new follow rather than keep the refused
		// state, and this time it succeeds.
		DATA.blacklists.get(other).remove(me);
		info.findViewById(R.id.relation).performClick();
		toast("关注成功");
		assertTrue(DATA.following.get(me).containsKey(other));
	}

	@Test
	public void headersShowWithoutPostsAndTheOwnOneChangesTheAvatar() throws Exception {
		long me = newUser("无帖");
		long stranger = newUser("路人");
		Screens.signIn("无帖@example.com", "123456");
		assertEquals("路人", ((TextView) open(stranger).findViewById(R.id.nick_name)).getText().toString());

		UserInfoActivity info = open(me);
		assertEquals("无帖", ((TextView) info.findViewById(R.id.nick_name)).getText().toString());
		// Only one's own header shows the edit entry.
		assertTrue(info.findViewById(R.id.edit_user_info).isShown());

		info.findViewById(R.id.user_icon).performClick();
		People.pickAvatar(info);
		// The avatar change is done once the stored icon equals the icon cached on CurrentUser.
		TestBackend.until(() -> DATA.users.get(me).optString("userIcon").equals(CurrentUser.getCurrentUser().getUserIcon()));
	}
}
