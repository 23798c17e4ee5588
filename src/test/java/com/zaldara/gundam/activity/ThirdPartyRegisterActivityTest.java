/*
 * Tests first sign-in with QQ for an identity with no account. qqLogin() sets the social identity
 * through system properties, taps the QQ button and returns the intent that sign-in starts. A new
 * identity registers with its given name and avatar, lands on tag selection and is known at the
 * next sign-in. An empty name, an avatar that cannot be loaded, or a name already in use is
 * refused.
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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyRegisterActivityTest {

	/** Signs in with QQ as a new identity, which leads to ThirdPartyRegisterActivity (or where the app goes). */
	private Intent qqLogin(String uid, String avatar) {
		TestBackend.BACKEND.url();
		// These properties give the identity that the QQ sign-in reports: uid, a name made from
		// "企鹅" and the uid, and an avatar.
		System.setProperty("gundam.social.uid", uid);
		System.setProperty("gundam.social.name", "企鹅" + uid);
		System.setProperty("gundam.social.avatar", avatar);
		LoginActivity login = Screens.start(LoginActivity.class, null);
		login.findViewById(R.id.login_by_qq).performClick();
		TestBackend.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void aNewQqAccountRegistersWithItsNameAndAvatarAndCanSignInAgain() throws Exception {
		ThirdPartyRegisterActivity register = Screens.start(ThirdPartyRegisterActivity.class, qqLogin("10001", ""));
		// The register screen fills the nickname with the name from the social identity.
		assertEquals("企鹅10001", ((EditText) register.findViewById(R.id.nick_name)).getText().toString());
		register.findViewById(R.id.submit).performClick();
		TestBackend.until(() -> shadowOf(register).peekNextStartedActivity() != null);
		assertEquals(SelectTagsActivity.class, Screens.next(register).getClass());

		// The new account is found by its thirdParty value, "2:" followed by the QQ uid.
		JSONObject user = TestBackend.BACKEND.data.userByField("thirdParty", "2:10001");
		assertEquals("企鹅10001", user.getString("nickName"));
		assertTrue(TestBackend.BACKEND.data.images.containsKey(user.getString("userIcon")));
		// A second QQ sign-in with the same uid skips registration and goes to tag selection.
		assertEquals(SelectTagsActivity.class.getName(), qqLogin("10001", "").getComponent().getClassName());
	}

	@Test
	public void emptyNameMissingAvatarAndUsedNameAreRefused() {
		ThirdPartyRegisterActivity register = Screens.start(ThirdPartyRegisterActivity.class,
				qqLogin("10002", TestBackend.BACKEND.url() + "/image/no-such-picture.jpg"));
		EditText name = (EditText) register.findViewById(R.id.nick_name);
		name.setText("");
		register.findViewById(R.id.submit).performClick();
		// The empty name is refused with a toast before the avatar is checked.
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		name.setText("企鹅二号");
		register.findViewById(R.id.submit).performClick();
		assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());

		register = Screens.start(ThirdPartyRegisterActivity.class, qqLogin("10003", ""));
		((EditText) register.findViewById(R.id.nick_name)).setText("初号机");
		register.findViewById(R.id.submit).performClick();
		// The used name is refused only after the backend answers, so the toast is waited for, and
		// no account is stored for uid 10003.
		TestBackend.until(() -> "该昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(TestBackend.BACKEND.data.userByField("thirdParty", "2:10003"));
	}
}
