/*
 * One Robolectric test for the hot users screen, reached through the More tab and its find-friends
 * button. Users are seeded in DATA: one with a follower, and one on the signed-in user's
 * blacklist. The test checks who is listed, then uses each row's single button. On a normal row it
 * follows, and on a blacklisted row it lifts the block. Each action is confirmed by a toast and by
 * the backend state.
 */
package com.zaldara.gundam.activity;

import static com.zaldara.gundam.activity.People.DATA;
import static com.zaldara.gundam.activity.People.names;
import static com.zaldara.gundam.activity.People.newUser;
import static com.zaldara.gundam.activity.People.row;
import static com.zaldara.gundam.activity.People.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HotUserActivityTest {

	@Test
	public void hotUsersOpenFromTheMoreTabAndAreFollowedOrUnblockedFromTheirRows() throws Exception {
		long me = newUser("找朋友");
		long popular = newUser("红人"), blocked = newUser("黑户");
		DATA.follow(DATA.userByField("email", "fan@example.com").getLong("userId"), popular);
		// me's blacklist is replaced by a set holding only the blocked user.
		DATA.blacklists.put(me, new HashSet<>(Arrays.asList(blocked)));
		MainActivity main = Screens.signIn("找朋友@example.com", "123456");
		main.findViewById(R.id.tabMore).performClick();
		main.findViewById(R.id.search_friends).performClick();
		HotUserActivity hot = Screens.next(main);
		ListView rows = (ListView) hot.findViewById(R.id.hot_list);
		// Blacklisted users are still listed, so waiting for 黑户 means the whole list has loaded.
		TestBackend.until(() -> names(rows).contains("黑户"));
		assertTrue(names(rows).startsWith("红人,"));
		// The signed-in user is never offered as a hot user.
		assertFalse(names(rows).contains("找朋友"));

		row(rows, "红人").findViewById(R.id.following_image).performClick();
		toast("关注成功");
		assertTrue(DATA.following.get(me).containsKey(popular));

		// On a blacklisted row, the same button removes the block instead of following.
		row(rows, "黑户").findViewById(R.id.following_image).performClick();
		toast("解除黑名单成功");
		assertFalse(DATA.blacklisted(me, blocked));

		hot.findViewById(R.id.search).performClick();
		// The search button leads on to SearchUserActivity.
		assertEquals(SearchUserActivity.class, Screens.next(hot).getClass());
	}
}
