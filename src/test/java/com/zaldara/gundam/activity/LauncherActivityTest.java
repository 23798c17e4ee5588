package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaldara.gundam.Screens;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The app keeps its session in static fields for the JVM: the first start runs first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	@Test
	public void firstStartGoesToLogin() {
		LauncherActivity launcher = Screens.start(LauncherActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		LoginActivity login = Screens.next(launcher);
		System.out.println(Screens.describe(login));
		assertEquals(LoginActivity.class, login.getClass());
	}

	@Test
	public void signedInUserGoesToMain() {
		Screens.signIn("fan@example.com", "123456");
		LauncherActivity launcher = Screens.start(LauncherActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivity main = Screens.next(launcher);
		System.out.println(Screens.describe(main));
		assertEquals(MainActivity.class, main.getClass());
	}
}
