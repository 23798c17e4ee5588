/*
 * Robolectric tests for the password reset screen, reached the way a user reaches it: from the
 * login screen's link. open types an account on the login screen, clicks the link and returns the
 * next screen. send types a verification code and presses confirm. The code comes from the
 * CodeUtil singleton, so the tests can type a correct or a wrong one. One test follows a reset
 * through to the success dialog and the backend flag. The other checks the three refusals in the
 * order the screen checks them: email format, then code, then account.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.EditText;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.util.CodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

	/** Opens the screen from the login screen's link, with the typed account passed on. */
	private ForgetPasswordActivity open(String account) {
		TestBackend.BACKEND.url();
		LoginActivity login = Screens.start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		login.findViewById(R.id.forget_password).performClick();
		// Screens.next returns the activity the login screen started, cast to the type the caller
		// expects.
		return Screens.next(login);
	}

	private void send(ForgetPasswordActivity forget, String code) {
		((EditText) forget.findViewById(R.id.code)).setText(code);
		forget.findViewById(R.id.confirm).performClick();
	}

	@Test
	public void aResetMailIsSentForTheTypedAccount() {
		ForgetPasswordActivity forget = open("pilot@example.com");
		// The account typed on the login screen must arrive pre-filled in the email field.
		assertEquals("pilot@example.com", ((EditText) forget.findViewById(R.id.email)).getText().toString());
		// Sending the code in lower case shows that the code check does not depend on letter case.
		send(forget, CodeUtil.getInstance().getCode().toLowerCase());
		// The progress dialog shows while the request runs. Once the latest dialog is something
		// else, the reply dialog is up.
		TestBackend.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("重置密码链接已发送到pilot@example.com邮箱,请查收！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A successful reset leaves repasswordApplied on the user's backend record.
		assertTrue(TestBackend.BACKEND.data.userByField("email", "pilot@example.com").has("repasswordApplied"));
	}

	@Test
	public void badEmailWrongCodeAndUnknownAccountAreRefused() {
		ForgetPasswordActivity forget = open("pilot@");
		// The code is correct, so the "邮箱格式不正确" toast can only come from the malformed email.
		send(forget, CodeUtil.getInstance().getCode());
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());

		((EditText) forget.findViewById(R.id.email)).setText("nobody@example.com");
		// The email is now well-formed but the code has an extra character, so the code check
		// refuses it.
		send(forget, CodeUtil.getInstance().getCode() + "x");
		assertEquals("验证码有误", ShadowToast.getTextOfLatestToast());

		// Both inputs now pass locally. The refusal comes back from the backend, so the test waits
		// for the toast instead of reading it once.
		send(forget, CodeUtil.getInstance().getCode());
		TestBackend.until(() -> "不存在对应的账号".equals(ShadowToast.getTextOfLatestToast()));
	}
}
