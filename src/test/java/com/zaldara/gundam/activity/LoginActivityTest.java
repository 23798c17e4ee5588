package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity login(String account, String password) {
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
		assertEquals(4, main.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		login("fan@example.com", "wrong-password");
		TestBackend.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyPasswordIsRefusedBeforeAnyCall() {
		LoginActivity login = login("fan@example.com", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
