/*
 * Tests the password change screen opened from the More tab. open() adds a user with password
 * 123456 and one tag, signs in and opens the screen. change() fills the old, new and repeat fields
 * and confirms. One test checks a successful change and a sign-in with the new password. The other
 * checks the three refusals and that the stored password stays 123456.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordActivityTest {

	/**
	 * Each test gets its own instance, but both read the same test backend's data.
	 */
	private final Data data = TestBackend.BACKEND.data;

	/** A fresh signed-in user on the screen, opened from the More tab. */
	private UpdatePasswordActivity open(String email) throws Exception {
		// The nickname is the email's first five characters, so an email shorter than five throws
		// here.
		long user = data.addUser(email, email.substring(0, 5), "123456");
		data.userTags.get(user).add(1L);
		MainActivity main = Screens.signIn(email, "123456");
		main.findViewById(R.id.tabMore).performClick();
		main.findViewById(R.id.update_password).performClick();
		return Screens.next(main);
	}

	private void change(UpdatePasswordActivity update, String old, String changed, String repeat) {
		((EditText) update.findViewById(R.id.old_password)).setText(old);
		((EditText) update.findViewById(R.id.new_password)).setText(changed);
		((EditText) update.findViewById(R.id.repeat_password)).setText(repeat);
		update.findViewById(R.id.confirm).performClick();
	}

	@Test
	public void theNewPasswordIsSetAndTheScreenCloses() throws Exception {
		UpdatePasswordActivity update = open("change@example.com");
		change(update, "123456", "654321x", "654321x");
		TestBackend.until(update::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("654321x", data.passwords.get(data.userByField("email", "change@example.com").getLong("userId")));
		assertTrue(Screens.signIn("change@example.com", "654321x") instanceof MainActivity);
	}

	@Test
	public void badOrWrongPasswordsAreRefused() throws Exception {
		UpdatePasswordActivity update = open("refuse@example.com");
		change(update, "12345", "654321", "654321");
		// A five-character old password fails the 6 to 20 length check on the screen, and the
		// toast shows without a wait.
		assertEquals("请输入6-20位原密码", ShadowToast.getTextOfLatestToast());
		change(update, "123456", "654321", "654322");
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		change(update, "1234567", "654321", "654321");
		// The right length with a wrong old password reaches the backend, so the refusal toast
		// arrives later and is polled for.
		TestBackend.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After all three refusals the stored password is still 123456.
		assertEquals("123456", data.passwords.get(data.userByField("email", "refuse@example.com").getLong("userId")));
	}
}
