/*
 * Checks that the home timeline pages through posts of followed users and that the look tab shows
 * posts from users who are not followed. The test seeds a follower, a followed user with twenty
 * posts and a stranger with one, then signs in. Each child fragment of the home fragment is found
 * by class through child and read through its adapter, whose items are post ids looked up in the
 * shared data.
 */
package com.zaldara.gundam.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class TimelineFragmentTest {

	@Test
	public void followedPostsPageInFromTheTimelineAndLookShowsEveryonesPosts() throws Exception {
		Data data = TestBackend.BACKEND.data;
		long fan = data.addUser("timeline@example.com", "时间线", "123456");
		data.userTags.get(fan).add(1L);
		long followed = data.addUser("followed@example.com", "被关注", "123456");
		long stranger = data.addUser("stranger@example.com", "路人", "123456");
		data.follow(fan, followed);
		for (int i = 1; i <= 20; i++) {
			data.addPost(followed, "第" + i + "帖", "", 0, null, 0);
		}
		data.addPost(stranger, "路人的帖", "", 0, null, 0);

		MainActivity main = Screens.signIn("timeline@example.com", "123456");
		TimelineFragment timeline = child(main, TimelineFragment.class);
		final ListView list = ((PullToRefreshListView) timeline.getView().findViewById(R.id.timeline_pullToRefresh)).getRefreshableView();
		// The first page holds 15 posts, newest first, so item 0 is the twentieth post.
		TestBackend.until(() -> timeline.adapter.getCount() == 15);
		assertEquals("第20帖", data.posts.get(timeline.adapter.getItem(0)).getString("text"));

		assertEquals(Mode.BOTH, ((PullToRefreshListView) timeline.getView().findViewById(R.id.timeline_pullToRefresh)).getMode());
		// Pulling up loads the remaining five, making 20 with the first post last; the stranger's
		// post is not among them.
		timeline.onPullUpToRefresh(null);
		TestBackend.until(() -> timeline.adapter.getCount() == 20);
		assertEquals("第1帖", data.posts.get(timeline.adapter.getItem(19)).getString("text"));

		main.getHomeFragment().getView().findViewById(R.id.tab_look).performClick();
		LookPostFragment look = child(main, LookPostFragment.class);
		TestBackend.until(() -> look.adapter.getCount() > 0);
		assertTrue(Screens.describe(main).contains("路人的帖"));
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T child(MainActivity main, Class<T> type) {
		// Returns the first child fragment of the home fragment that is an instance of the class,
		// and fails the test with an AssertionError when none is attached.
		for (Fragment fragment : main.getHomeFragment().getChildFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return (T) fragment;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}
}
