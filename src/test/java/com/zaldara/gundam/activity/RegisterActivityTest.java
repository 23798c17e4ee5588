/*
 * Drives signup through the register screen, which shows one field at a time behind a single
 * continue button. step fills the current field and taps continue. It then waits until the field
 * has left the screen, meaning the screen moved to its next page, or until the detail line has
 * changed, meaning a message was shown, and returns that line. The tests cover a complete signup
 * followed by sign-in, refusals by the server and by the screen's own checks, and a registration
 * code refused at the end, which sends the user back through the steps.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private RegisterActivity open() {
		TestBackend.BACKEND.url();
		LoginActivity login = Screens.start(LoginActivity.class, null);
		login.findViewById(R.id.register_button).performClick();
		return Screens.next(login);
	}

	/** Fills the step's field and continues; returns the detail line once the step has answered. */
	private String step(RegisterActivity register, int field, String text) {
		TestBackend.until(() -> register.findViewById(field) != null);
		// The line shown before the tap is kept so that a newly shown message can be told apart
		// from it.
		String before = detail(register);
		((EditText) register.findViewById(field)).setText(text);
		register.findViewById(R.id.register_continue).performClick();
		// A refusal keeps the field on screen and changes the detail line, while an accepted value
		// replaces the field with the next page's.
		TestBackend.untilLater(() -> register.findViewById(field) == null || !detail(register).equals(before));
		return detail(register);
	}

	private String detail(RegisterActivity register) {
		return ((TextView) register.findViewById(R.id.register_detail)).getText().toString();
	}

	@Test
	public void fourStepsMakeAnAccountThatCanSignIn() throws Exception {
		RegisterActivity register = open();
		step(register, R.id.register_email, "new.pilot@example.com");
		step(register, R.id.register_nickname, "新驾驶员");
		step(register, R.id.register_password, "secret1");
		TestBackend.until(() -> shadowOf(register).peekNextStartedActivity() != null);
		// The new account has no tags yet, so both the end of signup and the later sign-in lead to
		// tag selection and not to the main screen.
		assertEquals(SelectTagsActivity.class, Screens.next(register).getClass());

		Data data = TestBackend.BACKEND.data;
		long id = data.userByField("email", "new.pilot@example.com").getLong("userId");
		// The backend stores the password exactly as it was typed, which is what the sign-in below
		// uses.
		assertEquals("secret1", data.passwords.get(id));
		LoginActivity login = Screens.start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.login_account)).setText("new.pilot@example.com");
		((EditText) login.findViewById(R.id.login_password)).setText("secret1");
		login.findViewById(R.id.login_button).performClick();
		TestBackend.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(SelectTagsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void usedEmailAndNicknameAreRefusedByTheServer() {
		RegisterActivity register = open();
		// The email and the nickname used here are already taken on the server, so the server
		// refuses them. The valid address given next moves the screen on to the nickname page.
		assertEquals("该邮箱已被注册", step(register, R.id.register_email, "fan@example.com"));
		step(register, R.id.register_email, "other.pilot@example.com");
		assertEquals("该昵称已被使用", step(register, R.id.register_nickname, "初号机"));
	}

	@Test
	public void badFieldsAreRefusedOnTheScreen() {
		RegisterActivity register = open();
		// Format and length rules are checked on the screen itself; after these refusals no next
		// screen has been started.
		assertEquals("电子邮箱地址格式有误", step(register, R.id.register_email, "not-an-email"));
		step(register, R.id.register_email, "third.pilot@example.com");
		assertEquals("昵称的长度为2-30个汉字，2个字母算一个汉字", step(register, R.id.register_nickname, "a"));
		step(register, R.id.register_nickname, "第三驾驶员");
		assertEquals("密码要输入6-20字符", step(register, R.id.register_password, "12345"));
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void whenTheQuizCodeIsRefusedTheCodeTheUserTypesIsSent() throws Exception {
		JSONObject seed = TestBackend.BACKEND.data.seed;
		JSONArray codes = seed.getJSONArray("registerCodes");
		// the code sent after the signup quiz is no longer taken; a friend's code still is
		seed.put("registerCodes", new JSONArray().put("EVA001"));
		try {
			RegisterActivity register = open();
			step(register, R.id.register_email, "late.pilot@example.com");
			step(register, R.id.register_nickname, "迟到驾驶员");
			step(register, R.id.register_password, "secret1");
			// the refusal brings back the invitation code page
			step(register, R.id.register_invitationcode, "EVA001");
			step(register, R.id.register_email, "late.pilot@example.com");
			step(register, R.id.register_nickname, "迟到驾驶员");
			step(register, R.id.register_password, "secret1");
			TestBackend.until(() -> shadowOf(register).peekNextStartedActivity() != null);
			assertEquals(SelectTagsActivity.class, Screens.next(register).getClass());
		} finally {
			seed.put("registerCodes", codes);
		}
	}
}
