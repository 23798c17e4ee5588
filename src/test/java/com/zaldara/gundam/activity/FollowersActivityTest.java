/*
 * Robolectric tests for the followers list, run against the TestBackend data shared through
 * People.DATA. Each test seeds users and follow links, signs in, and opens the list through
 * People.openList, which is given the expected row names joined by commas. The tests then act on a
 * row and check both the backend maps and the screen. One test covers the order of rows and
 * following a follower back. The other covers a user with no followers.
 */
package com.zaldara.gundam.activity;

import static com.zaldara.gundam.activity.People.DATA;
import static com.zaldara.gundam.activity.People.names;
import static com.zaldara.gundam.activity.People.newUser;
import static com.zaldara.gundam.activity.People.row;
import static com.zaldara.gundam.activity.People.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class FollowersActivityTest {

	@Test
	public void followersNewestFirstAndFollowingOneBackMakesItMutual() throws Exception {
		long me = newUser("被关注者");
		// early follows first and late follows second, so the expected order "晚粉,早粉" shows the
		// newest follower at the top.
		long early = newUser("早粉"), late = newUser("晚粉");
		DATA.follow(early, me);
		DATA.follow(late, me);
		ListView rows = People.openList(Screens.signIn("被关注者@example.com", "123456"), R.id.followers_count_layout, R.id.follower_data_list, "晚粉,早粉");

		// The same button that follows someone follows this follower back. Afterwards the
		// backend's following map, the follower's first notice and the row's icon must all change.
		row(rows, "晚粉").findViewById(R.id.following_image).performClick();
		toast("关注成功");
		assertTrue(DATA.following.get(me).containsKey(late));
		// Index 0 is valid because late was created fresh, so this follow-back notice is the only
		// one in its list.
		assertEquals(Data.NOTICE_FOLLOW, DATA.notices.get(late).get(0).getInt("type"));
		// The row is looked up again after the click, and its button must now show icon_arrow.
		assertEquals(R.drawable.icon_arrow, shadowOf(((ImageView) row(rows, "晚粉").findViewById(R.id.following_image)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void noFollowersShowsTheEmptyHeader() throws Exception {
		newUser("没人关注");
		ListView rows = People.openList(Screens.signIn("没人关注@example.com", "123456"), R.id.followers_count_layout, R.id.follower_data_list, "");
		// The list already carries one header, so a second header means the empty-list message has
		// been added after loading.
		TestBackend.until(() -> rows.getHeaderViewsCount() > 1);
		assertTrue(Screens.describe((Activity) rows.getContext()).contains("暂时还木有粉丝，加油哟"));
	}
}
