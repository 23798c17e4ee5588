/*
 * Tests the feed screens. The news feed lists posts of followed users, switches to hot posts and
 * offers posting from its menu. Hot posts are ordered by burning count, and the user post list
 * holds only that user's posts. An empty feed shows its empty view. Each screen is started through
 * StartActivityManager from Main and read with Screens.describe while polling.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Data;

/** The feed screens beside Home: NewsFeedActivity, HotPostActivity and UserPostActivity. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedActivityTest {

	static final Data DATA = TestBackend.BACKEND.data;

	@Test
	public void newsFeedShowsFollowedAndLookPostsAndLeadsToPosting() throws Exception {
		long me = DATA.addUser("feed@example.com", "订阅", "123456");
		DATA.userTags.get(me).add(1L);
		long idol = DATA.addUser("idol@example.com", "偶像", "123456");
		DATA.follow(me, idol);
		// This post by the followed user is what the feed must list once it loads.
		DATA.addPost(idol, "关注的人的帖", "", 0, null, 0);
		MainActivity main = Screens.signIn("feed@example.com", "123456");

		StartActivityManager.startNewsFeedActivity(main);
		NewsFeedActivity feed = Screens.next(main);
		TestBackend.until(() -> Screens.describe(feed).contains("关注的人的帖"));
		// hot_post switches the feed to its hot page, whose title the action bar then shows.
		feed.findViewById(R.id.hot_post).performClick();
		assertEquals("热门帖子", feed.getActionBar().getTitle());

		// Menu item id 0 is the one that opens AddPostActivity.
		shadowOf(feed).getOptionsMenu().performIdentifierAction(0, 0);
		assertEquals(AddPostActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void hotPostsPutTheMostBurnedFirstAndUserPostsShowOnlyThatUsersPosts() throws Exception {
		long pilot = DATA.userByField("email", "pilot@example.com").getLong("userId");
		long fan = DATA.userByField("email", "fan@example.com").getLong("userId");
		DATA.addPost(pilot, "冷门帖", "", 0, null, 0);
		// A burning count of 9 puts this post ahead of the other, which keeps its default count.
		DATA.addPost(fan, "热门帖", "", 0, null, 0).put("burningCount", 9);
		MainActivity main = Screens.signIn("fan@example.com", "123456");

		StartActivityManager.startHotPost(main);
		HotPostActivity hot = Screens.next(main);
		// Waiting for the less burned post means both are loaded before their order is compared.
		TestBackend.until(() -> Screens.describe(hot).contains("冷门帖"));
		String shown = Screens.describe(hot);
		assertTrue(shown.indexOf("热门帖") < shown.indexOf("冷门帖"));

		StartActivityManager.startUserPostActivity(main, pilot);
		UserPostActivity posts = Screens.next(main);
		TestBackend.until(() -> Screens.describe(posts).contains("冷门帖"));
		// The pilot's post list holds the pilot's post and leaves out the fan's.
		assertTrue(!Screens.describe(posts).contains("热门帖"));
	}

	@Test
	public void goLookOnAnEmptyNewsFeedDoesNothing() throws Exception {
		// A fresh account follows nobody, so its feed loads empty.
		People.newUser("lonely");
		MainActivity main = Screens.signIn("lonely@example.com", "123456");

		StartActivityManager.startNewsFeedActivity(main);
		NewsFeedActivity feed = Screens.next(main);
		TestBackend.until(() -> feed.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		feed.findViewById(R.id.go_look).performClick();
		// go_look on the empty feed leaves the pager on page 0.
		assertEquals(0, ((ViewPager) feed.findViewById(R.id.vPager)).getCurrentItem());
	}
}
