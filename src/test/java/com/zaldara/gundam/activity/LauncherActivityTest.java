/*
 * Checks where the launcher sends the user in four session states: first start, signed in, logged
 * out, and signed in with an account that has no tags. The test names sort in the order the states
 * must occur. Each test idles the main looper for two seconds so the launcher's delayed move runs
 * before Screens.next reads the started screen.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import backend.Data;

/** The app keeps its session in static fields for the JVM: the first start runs first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	@Test
	public void firstStartGoesToLogin() {
		// No sign-in has happened yet in this JVM, so the launcher finds no session and must open
		// Login.
		LauncherActivity launcher = Screens.start(LauncherActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		LoginActivity login = Screens.next(launcher);
		System.out.println(Screens.describe(login));
		assertEquals(LoginActivity.class, login.getClass());
	}

	@Test
	public void signedInUserGoesToMain() {
		// Signing in first leaves behind the session that the launcher then finds.
		Screens.signIn("fan@example.com", "123456");
		LauncherActivity launcher = Screens.start(LauncherActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivity main = Screens.next(launcher);
		System.out.println(Screens.describe(main));
		assertEquals(MainActivity.class, main.getClass());
	}

	@Test
	public void thenALoggedOutUserGoesToLoginWithTheStoredEmail() {
		MainActivity main = Screens.signIn("fan@example.com", "123456");
		main.findViewById(R.id.logout).performClick();
		// Confirms the logout dialog; the wait below ends once logout has started its next screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.until(() -> shadowOf(main).peekNextStartedActivity() != null);

		LauncherActivity launcher = Screens.start(LauncherActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		LoginActivity login = Screens.next(launcher);
		// The account field is filled from the email kept at sign-in, even after logout.
		assertEquals("fan@example.com", ((EditText) login.findViewById(R.id.login_account)).getText().toString());
	}

	@Test
	public void untaggedUserGoesToLogin() throws Exception {
		Data data = TestBackend.BACKEND.data;
		// Unlike People.newUser, this adds no tag, so the account counts as not set up.
		data.addUser("untagged@example.com", "无兴趣", "123456");
		LoginActivity login = Screens.start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.login_account)).setText("untagged@example.com");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		// Waits until the login has started its next screen, so this login's session exists before
		// the launcher starts.
		TestBackend.until(() -> shadowOf(login).peekNextStartedActivity() != null);

		LauncherActivity launcher = Screens.start(LauncherActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Even with that session in place, the launcher sends the untagged user back to Login.
		assertEquals(LoginActivity.class, Screens.next(launcher).getClass());
	}
}
