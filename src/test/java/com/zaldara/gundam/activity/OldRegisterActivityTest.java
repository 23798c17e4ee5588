/*
 * Tests the single registration form. A complete form creates the account with its password and
 * opens Main. Incomplete or wrong input is refused, first field by field and then by the server
 * for an unknown invitation code. The screen starts with an email extra that fills the account
 * field.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OldRegisterActivityTest {

	/**
	 * The email travels as EXTRA_EMAIL; an empty string leaves the account field empty.
	 */
	private OldRegisterActivity open(String email) {
		TestBackend.BACKEND.url();
		return Screens.start(OldRegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(), OldRegisterActivity.class)
				.putExtra(OldRegisterActivity.EXTRA_EMAIL, email));
	}

	private EditText field(OldRegisterActivity register, int id, String text) {
		EditText field = (EditText) register.findViewById(id);
		field.setText(text);
		return field;
	}

	@Test
	public void theOneFormRegistersAndReachesMain() throws Exception {
		// The account field is never typed in this test; it comes from the extra.
		OldRegisterActivity register = open("old.form@example.com");
		field(register, R.id.register_nickname, "老表单");
		field(register, R.id.register_password, "abcdef");
		field(register, R.id.register_repassword, "abcdef");
		field(register, R.id.register_invitationcode, "EVA001");
		register.findViewById(R.id.register_button).performClick();
		TestBackend.until(() -> shadowOf(register).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		long id = TestBackend.BACKEND.data.userByField("email", "old.form@example.com").getLong("userId");
		// The backend stored the typed password for the new account.
		assertEquals("abcdef", TestBackend.BACKEND.data.passwords.get(id));
	}

	@Test
	public void emptyFieldsWrongRepeatAndBadCodeAreRefused() {
		OldRegisterActivity register = open("");
		// Submitting the empty form marks each required field at once, not only the first.
		register.findViewById(R.id.register_button).performClick();
		String required = register.getString(R.string.error_field_required);
		assertEquals(required, ((EditText) register.findViewById(R.id.register_account)).getError());
		assertEquals(required, ((EditText) register.findViewById(R.id.register_nickname)).getError());
		assertEquals(required, ((EditText) register.findViewById(R.id.register_password)).getError());
		assertEquals(required, ((EditText) register.findViewById(R.id.register_invitationcode)).getError());

		field(register, R.id.register_account, "old.code@example.com");
		field(register, R.id.register_nickname, "旧邀请码");
		field(register, R.id.register_password, "abcdef");
		EditText repeat = field(register, R.id.register_repassword, "abcdeg");
		field(register, R.id.register_invitationcode, "NOCODE");
		register.findViewById(R.id.register_button).performClick();
		// The mismatched repeat is caught on the device before the code is sent.
		assertEquals(register.getString(R.string.error_invalid_repassword), repeat.getError());

		repeat.setText("abcdef");
		register.findViewById(R.id.register_button).performClick();
		// With the repeat fixed, the form reaches the server, which refuses the unknown code with
		// this message.
		TestBackend.until(() -> "-20010 邀请码无效".equals(ShadowToast.getTextOfLatestToast()));
		// The refused registration left no account for that email.
		assertNull(TestBackend.BACKEND.data.userByField("email", "old.code@example.com"));
	}
}
