/*
 * Exercises the login screen: password login reaching Main, refusals from the server and from
 * local checks, and QQ and Sina sign-in. It also covers the WeChat check and the path back to
 * login when the server holds a different session token. The social tests choose the identity
 * through system properties. They then read the intent the screen starts, not the started
 * activity.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.domain.ThirdPartyUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Fills and submits the form without waiting; callers poll for whatever the submit leads to.
	 */
	private LoginActivity login(String account, String password) {
		// Asks the test backend for its URL before the screen starts, as
		// OldRegisterActivityTest.open also does.
		TestBackend.BACKEND.url();
		LoginActivity login = Screens.start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		return login;
	}

	@Test
	public void passwordLoginReachesMainWithItsFourTabs() {
		MainActivity main = Screens.signIn("fan@example.com", "123456");
		System.out.println(Screens.describe(main));
		// Main holds one fragment per tab, so four fragments means every tab was built.
		assertEquals(4, main.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		login("fan@example.com", "wrong-password");
		TestBackend.until(() -> ShadowToast.getLatestToast() != null);
		// The toast carries the server's error text as the backend sent it.
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyPasswordIsRefusedBeforeAnyCall() {
		LoginActivity login = login("fan@example.com", "");
		// This is read at once with no polling. The password check runs before any request, so the
		// toast already exists and no screen has started.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** Signs in with QQ or Sina through the social stand-in, as the given identity. */
	private Intent socialLogin(int button, String uid) {
		// These properties set the uid and nickname the social sign-in returns, so a test can act
		// as a new account or as a known one.
		System.setProperty("gundam.social.uid", uid);
		System.setProperty("gundam.social.name", "社交" + uid);
		LoginActivity login = Screens.start(LoginActivity.class, null);
		login.findViewById(button).performClick();
		TestBackend.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		// peek waits without consuming the intent; get then takes it so the caller can inspect its
		// target and extras.
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void qqLoginOfAnUnknownAccountGoesToThirdPartyRegister() {
		// nanoTime gives a uid no stored account has, so the account is unknown and must be
		// registered.
		Intent next = socialLogin(R.id.login_by_qq, "qq" + System.nanoTime());
		assertEquals(ThirdPartyRegisterActivity.class.getName(), next.getComponent().getClassName());
		ThirdPartyUserInfo info = (ThirdPartyUserInfo) next.getSerializableExtra("thirdPartyUserInfo");
		assertEquals(2, info.getType());
		// For QQ the info carries type 2 and an access token built as qq- plus the uid.
		assertEquals("qq-" + info.getUid(), info.getAccessToken());
	}

	@Test
	public void sinaLoginOfARegisteredAccountReachesMain() throws Exception {
		Data data = TestBackend.BACKEND.data;
		String uid = "sina" + System.nanoTime();
		long user = data.addUser("", "微博" + uid, "unused");
		// The thirdParty field links the account as type:uid, here type 1 with the uid the sign-in
		// will return, so the login finds a registered user.
		data.users.get(user).put("thirdParty", "1:" + uid);
		// The tag makes this login go to Main instead of setup.
		data.userTags.get(user).add(1L);
		Intent next = socialLogin(R.id.login_by_sina, uid);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void weChatLoginWithoutWeChatInstalledSaysSo() {
		LoginActivity login = Screens.start(LoginActivity.class, null);
		login.findViewById(R.id.login_by_weixin).performClick();
		// No WeChat app is installed on the test device, so the screen only shows a toast and
		// starts nothing.
		assertEquals("你还未安装微信哟～", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aTokenTakenElsewhereLeadsBackToLoginWithTheWarning() throws Exception {
		Data data = TestBackend.BACKEND.data;
		long user = data.addUser("twice@example.com", "两地", "123456");
		data.userTags.get(user).add(1L);
		MainActivity main = Screens.signIn("twice@example.com", "123456");
		// After this replacement the token the app holds no longer matches the server's, so its
		// next authenticated call is rejected.
		data.tokens.put(user, "signed-in-on-another-device");

		main.findViewById(R.id.update_password).performClick();
		UpdatePasswordActivity update = Screens.next(main);
		((EditText) update.findViewById(R.id.old_password)).setText("123456");
		((EditText) update.findViewById(R.id.new_password)).setText("1234567");
		((EditText) update.findViewById(R.id.repeat_password)).setText("1234567");
		update.findViewById(R.id.confirm).performClick();
		// The password update is that next call; its rejection sends the user to Login.
		TestBackend.until(() -> shadowOf(update).peekNextStartedActivity() != null);

		LoginActivity login = Screens.next(update);
		assertEquals("twice@example.com", ((EditText) login.findViewById(R.id.login_account)).getText().toString());
		// Only the start of the dialog message is compared, since more text follows it.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("你的账号已在其它设备上登录"));
	}
}
