/*
 * Robolectric tests for the list of people the signed-in user follows, driven through
 * People.openList against the TestBackend data. The tests cover unfollowing from a row after a
 * confirmation dialog, paging older follows in with a pull-up, and the prompt shown when the user
 * follows nobody. Each test seeds follow links directly in DATA before signing in. That way the
 * first page of the list already reflects them.
 */
package com.zaldara.gundam.activity;

import static com.zaldara.gundam.activity.People.DATA;
import static com.zaldara.gundam.activity.People.names;
import static com.zaldara.gundam.activity.People.newUser;
import static com.zaldara.gundam.activity.People.row;
import static com.zaldara.gundam.activity.People.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FollowingActivityTest {

	@Test
	public void unfollowFromTheListAfterConfirming() throws Exception {
		long me = newUser("关注者");
		long star = newUser("明星");
		DATA.follow(me, star);
		ListView rows = People.openList(Screens.signIn("关注者@example.com", "123456"), R.id.following_count, R.id.following_data_list, "明星");

		row(rows, "明星").findViewById(R.id.following_image).performClick();
		// Unfollowing needs the confirm dialog's positive button. The toast and the map check
		// below only hold after this click.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("取消关注成功");
		assertFalse(DATA.following.get(me).containsKey(star));
	}

	@Test
	public void pullingUpLoadsOlderFollowsPastTheFirstPage() throws Exception {
		long me = newUser("追星族");
		StringBuilder expected = new StringBuilder();
		// With i running from 16 down to 1, the names are 星1 (17-16) through 星16. me follows them
		// in that order, so 星16 is the newest follow and 星1 the oldest.
		for (int i = 16; i >= 1; i--) {
			DATA.follow(me, newUser("星" + (17 - i)));
		}
		// The first page is expected to hold 星16 down to 星2, fifteen names. The oldest, 星1, is
		// left for the next page.
		for (int i = 16; i >= 2; i--) {
			expected.append(expected.length() == 0 ? "" : ",").append("星").append(i);
		}
		ListView rows = People.openList(Screens.signIn("追星族@example.com", "123456"), R.id.following_count, R.id.following_data_list, expected.toString());
		FollowingActivity following = (FollowingActivity) rows.getContext();
		// Mode.BOTH enables pull-up as well as pull-down, so the list is able to ask for older
		// pages.
		assertEquals(Mode.BOTH, ((PullToRefreshListView) following.findViewById(R.id.following_data_list)).getMode());
		// The pull-up handler is called directly with a null view. It should then append the one
		// remaining oldest follow after the first page.
		following.onPullUpToRefresh(null);
		TestBackend.until(() -> names(rows).equals(expected + ",星1"));
	}

	@Test
	public void followingNobodyOffersTheHotUsers() throws Exception {
		newUser("孤独者");
		ListView rows = People.openList(Screens.signIn("孤独者@example.com", "123456"), R.id.following_count, R.id.following_data_list, "");
		// The list already carries one header, so waiting for more than one means the empty-list
		// prompt has been added.
		TestBackend.until(() -> rows.getHeaderViewsCount() > 1);
		FollowingActivity following = (FollowingActivity) rows.getContext();
		// The prompt is the last header, so it is built by asking the adapter for the view at
		// headers-1.
		View header = rows.getAdapter().getView(rows.getHeaderViewsCount() - 1, null, rows);
		assertEquals("还未关注任何人，点我看看有哪些有意思的伙伴吧", ((TextView) header).getText().toString());
		header.performClick();
		// Clicking the prompt must start HotUserActivity, so the user can find people to follow.
		assertEquals(HotUserActivity.class.getName(), shadowOf(following).getNextStartedActivity().getComponent().getClassName());
	}
}
