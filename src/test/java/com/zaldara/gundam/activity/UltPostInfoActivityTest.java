/*
 * Reads and nudges an ult post from the main screen. pilot posts one through the test data, and a
 * new user with one tag signs in. The test waits for the ult tab, opens the post and waits until
 * the user is recorded as a reader. It then nudges and checks the toast, the nudger list and the
 * single repost the nudge creates.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class UltPostInfoActivityTest {

	@Test
	public void anUltPostFromTheMainScreenIsReadAndNudged() throws Exception {
		Data data = TestBackend.BACKEND.data;
		long me = data.addUser("nudger@example.com", "助推者", "123456");
		// One tag lets sign-in reach the main screen rather than tag selection.
		data.userTags.get(me).add(1L);
		long pilot = data.userByField("email", "pilot@example.com").getLong("userId");
		JSONObject ult = data.addPost(pilot, "大招来了", "", 0, null, 1);
		MainActivity main = Screens.signIn("nudger@example.com", "123456");
		ViewGroup ultTabs = (ViewGroup) main.findViewById(R.id.ult_layout);
		// The ult tabs are filled after sign-in, so the click waits until at least one child
		// exists.
		TestBackend.until(() -> ultTabs.getChildCount() > 0);

		ultTabs.performClick();
		UltPostInfoActivity screen = Screens.next(main);
		assertTrue(Screens.describe(screen).contains("[大招来了]"));
		// Opening the post records the reader later, so the test polls the post's readers array
		// for this user.
		TestBackend.until(() -> Data.holds(ult.optJSONArray("readers"), me));

		screen.findViewById(R.id.nudge).performClick();
		TestBackend.until(() -> "助推成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.isFinishing());
		assertTrue(Data.holds(ult.getJSONArray("nudgerIds"), me));
		// Exactly one post must exist by this user with initiativeSkillType 2 and a repostId equal
		// to the ult's postId.
		long nudges = data.posts.values().stream().filter(p -> p.optLong("userId") == me && p.optInt("initiativeSkillType") == 2
				&& p.optLong("repostId") == ult.optLong("postId")).count();
		assertEquals(1, nudges);
	}
}
