package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/** The app keeps whether it runs in a static field for the JVM: the cold start runs first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	private static ShareActivity link(long dimensionId) {
		// The ids travel in the link's query, and the started intents carry them as strings, as
		// the "42" checks show.
		return Screens.start(ShareActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("gundam://share?eventId=141012&businessId=" + dimensionId)));
	}

	@Test
	public void aLinkBeforeTheAppRunsStartsItWithTheEventAndAfterASignOutAsksToSignIn() throws Exception {
		ShareActivity cold = link(42L);
		Intent start = shadowOf(cold).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("141012", start.getStringExtra("eventId"));
		assertEquals("42", start.getStringExtra("businessId"));
		// After passing the link on, the share screen finishes itself.
		assertTrue(cold.isFinishing());

		// Starting LauncherActivity marks the app as running, so the same link now goes to
		// LoginActivity instead.
		Screens.start(LauncherActivity.class, null);
		Intent login = shadowOf(link(42L)).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("42", login.getStringExtra("businessId"));
	}

	@Test
	public void bALinkToADimensionOpensItForASignedInUser() throws Exception {
		// A dimension is made for pilot so its id can be put in the link.
		long owner = Dimensions.DATA.userByField("email", "pilot@example.com").getLong("userId");
		long id = Dimensions.create("分享次元", owner, 1);
		Screens.start(LauncherActivity.class, null);
		Screens.signIn("fan@example.com", "123456");
		ShareActivity share = link(id);
		assertTrue(share.isFinishing());
		DimensionInfoActivity info = Screens.next(share);
		// The loading bar leaves the view tree once the dimension has loaded, and findViewById
		// then returns null.
		TestBackend.until(() -> info.findViewById(R.id.loading_bar) == null);
		assertTrue(Screens.describe(info), Screens.describe(info).contains("分享次元"));
	}

	@Test
	public void cALinkWithoutADimensionIdJustCloses() throws Exception {
		Screens.start(LauncherActivity.class, null);
		Screens.signIn("fan@example.com", "123456");
		// The link has no businessId, and the screen must still finish.
		ShareActivity share = Screens.start(ShareActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("gundam://share?eventId=141012")));
		assertTrue(share.isFinishing());
	}
}
