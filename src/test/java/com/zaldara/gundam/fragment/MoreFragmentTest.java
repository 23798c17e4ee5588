/*
 * Tests the More tab of MainActivity against TestBackend's data. It covers logout through a
 * confirm dialog, the daily task badge, and the links to the setting screens. Each test adds its
 * own user with tag 1 before signing in. Checks read both the screen and backend state such as the
 * token map.
 */
package com.zaldara.gundam.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.activity.DailyTaskActivity;
import com.zaldara.gundam.activity.InvitationCodeActivity;
import com.zaldara.gundam.activity.LoginActivity;
import com.zaldara.gundam.activity.MainActivity;
import com.zaldara.gundam.activity.PushNoticeSettingActivity;
import com.zaldara.gundam.activity.SuggestActivity;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.view.NumberNotifyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

	@Test
	public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
		Data data = TestBackend.BACKEND.data;
		long user = data.addUser("leaver@example.com", "离开", "123456");
		data.userTags.get(user).add(1L);
		MainActivity main = Screens.signIn("leaver@example.com", "123456");
		// Signing in leaves a token for the user, which logout must remove.
		assertTrue(data.tokens.containsKey(user));

		main.findViewById(R.id.tabMore).performClick();
		main.findViewById(R.id.logout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出此账号？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The login start is awaited with peek, which leaves the intent queued so the flag check
		// and Screens.next can still use it.
		TestBackend.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		// Login opens in a fresh task, so Back leads to no signed-in screen.
		int fresh = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Masking with both flags checks that each one is set, whatever other flags the intent
		// carries.
		assertEquals(fresh, shadowOf(main).peekNextStartedActivity().getFlags() & fresh);

		LoginActivity login = Screens.next(main);
		// The login account field is prefilled with the account that just left.
		assertEquals("leaver@example.com", ((EditText) login.findViewById(R.id.login_account)).getText().toString());
		assertFalse(data.tokens.containsKey(user));
		// The cached account info is marked as logged out.
		assertTrue(CurrentUser.getUserAccountInfo().isLogout());
	}

	@Test
	public void countsTheTaskBadgeAndLinksToTheSettingScreens() throws Exception {
		Data data = TestBackend.BACKEND.data;
		long user = data.addUser("more-links@example.com", "更多", "123456");
		data.userTags.get(user).add(1L);
		// One follow makes the following count read 1 above the follow label.
		data.follow(user, data.userByField("email", "pilot@example.com").getLong("userId"));
		MainActivity main = Screens.signIn("more-links@example.com", "123456");
		main.findViewById(R.id.tabMore).performClick();
		assertEquals("1\n关注", ((TextView) main.findViewById(R.id.following_count)).getText().toString());
		// the stand-in's heartbeat counts the sign-in task as done, its reward waiting
		TestBackend.until(() -> ((NumberNotifyView) main.findViewById(R.id.daily_task_notify)).getNum() == 1);

		// links and screens are parallel arrays: the view at index i must start the activity at
		// index i, and each intent is taken off the queue as it is checked.
		int[] links = {R.id.daily_task, R.id.invitationcode, R.id.push_notice_setting, R.id.suggest};
		Class<?>[] screens = {DailyTaskActivity.class, InvitationCodeActivity.class, PushNoticeSettingActivity.class, SuggestActivity.class};
		for (int i = 0; i < links.length; i++) {
			main.findViewById(links[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// Check update answers with a toast rather than a new screen.
		main.findViewById(R.id.check_update).performClick();
		TestBackend.until(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}
}
