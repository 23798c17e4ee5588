/*
 * Tests the step that recommends users to follow, which a signed-in user reaches through
 * StartActivityManager. The grid of hot users comes preselected. Submit follows the selected users
 * on the server and then moves on to the main screen. open makes a fresh user with a tag and waits
 * for the grid to fill, and id looks up a user by email in the backend data. The cases cover
 * submitting the preselection, submitting with nothing selected, and a follow the server refuses
 * because the account was removed between showing and submitting.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class RecommendFollowActivityTest {

	private final Data data = TestBackend.BACKEND.data;

	/** A fresh signed-in user on RecommendFollowActivity, started by its starter, once the hot users are in. */
	private RecommendFollowActivity open(String email) throws Exception {
		// The nickname is the first six characters of the email, so an email given to open must be
		// at least six characters long or substring throws.
		long user = data.addUser(email, email.substring(0, 6), "123456");
		data.userTags.get(user).add(1L);
		MainActivity main = Screens.signIn(email, "123456");
		StartActivityManager.startRecommendFollowActivity(main);
		RecommendFollowActivity follow = Screens.next(main);
		TestBackend.until(() -> ((GridView) follow.findViewById(R.id.recommend_follow_grid)).getAdapter().getCount() > 0);
		return follow;
	}

	private long id(String email) {
		return data.userByField("email", email).optLong("userId");
	}

	@Test
	public void thePreselectedHotUsersAreFollowed() throws Exception {
		RecommendFollowActivity follow = open("newbie@example.com");
		GridView grid = (GridView) follow.findViewById(R.id.recommend_follow_grid);
		int count = grid.getAdapter().getCount();
		// The status line counts all the tiles as followed, so every hot user in the grid starts
		// selected.
		assertTrue(count >= 2 && count <= 6);
		assertEquals("已关注" + count + "人", ((TextView) follow.findViewById(R.id.recommend_follow_status)).getText().toString());
		follow.findViewById(R.id.recommend_follow_submit).performClick();
		TestBackend.until(() -> shadowOf(follow).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class, Screens.next(follow).getClass());
		// The user now follows exactly the users in the grid, and one of them is a user seeded in
		// the backend before the test.
		assertEquals(count, data.following.get(id("newbie@example.com")).size());
		assertTrue(data.following.get(id("newbie@example.com")).containsKey(id("fan@example.com")));
	}

	@Test
	public void noneSelectedIsRefusedAndOneFollowedMeanwhileStillCounts() throws Exception {
		RecommendFollowActivity follow = open("second@example.com");
		GridView grid = (GridView) follow.findViewById(R.id.recommend_follow_grid);
		// One tap on each tile deselects every preselected user; with none left, submit is refused
		// with a toast and no new screen.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			grid.performItemClick(null, i, 0);
		}
		follow.findViewById(R.id.recommend_follow_submit).performClick();
		assertEquals("至少要关注一位用户", ShadowToast.getTextOfLatestToast());

		grid.performItemClick(null, 0, 0);
		// The first user is selected again and, behind the screen's back, already followed on the
		// server. Submitting still moves on, so an existing follow does not block the step.
		data.follow(id("second@example.com"), ((User) grid.getAdapter().getItem(0)).getUserId());
		follow.findViewById(R.id.recommend_follow_submit).performClick();
		TestBackend.until(() -> shadowOf(follow).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class, Screens.next(follow).getClass());
	}

	@Test
	public void aRefusedFollowLetsTheUserChangeTheChoiceAndSubmitAgain() throws Exception {
		long goneId = data.addUser("gone@example.com", "已注销", "123456");
		RecommendFollowActivity follow = open("retry@example.com");
		GridView grid = (GridView) follow.findViewById(R.id.recommend_follow_grid);
		int gone = 0;
		// Finds the grid position of the user added before the screen opened, who is expected to
		// be among the hot users.
		while (((User) grid.getAdapter().getItem(gone)).getUserId() != goneId) {
			gone++;
		}
		// select holds the picked positions. The tile is tapped only when that user is not already
		// picked, because a tap on a picked tile would deselect it.
		if (!follow.select.contains(gone)) {
			grid.performItemClick(null, gone, 0);
		}
		// that account is closed before the user submits
		data.users.remove(goneId);
		follow.findViewById(R.id.recommend_follow_submit).performClick();
		// The server's refusal shows as a toast with its error code and text, and the submit
		// button stays visible so the user can try again.
		TestBackend.until(() -> "-20040 用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, follow.findViewById(R.id.recommend_follow_submit).getVisibility());
		// Tapping the removed user's tile deselects it, and the second submit follows only
		// existing users and moves on.
		grid.performItemClick(null, gone, 0);
		follow.findViewById(R.id.recommend_follow_submit).performClick();
		TestBackend.until(() -> shadowOf(follow).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class, Screens.next(follow).getClass());
	}
}
