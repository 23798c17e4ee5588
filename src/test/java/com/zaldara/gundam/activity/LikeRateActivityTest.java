package com.zaldara.gundam.activity;

import static com.zaldara.gundam.activity.People.DATA;
import static com.zaldara.gundam.activity.People.newUser;
import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.view.BalanceBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Checks the like rate screen reached from another user's profile: both names, the share of common
 * tags as a percent, and one balance bar per tag. The rate is the count of tags both users have
 * over the count of tags either has, shown as a whole percent.
 */
@RunWith(RobolectricTestRunner.class)
public class LikeRateActivityTest {

	/** Signs the viewer in and opens the like rate from the other user's profile. */
	private static LikeRateActivity open(String viewer, long other) {
		Screens.signIn(viewer + "@example.com", "123456");
		UserDetailActivity detail = UserDetailActivityTest.open(other);
		detail.findViewById(R.id.like_rate).performClick();
		return Screens.next(detail);
	}

	@Test
	public void comparesTheTagsOfBothUsersFromTheProfile() throws Exception {
		// newUser gives both accounts tag 1. The lines below leave me with {1, 2} and other with
		// {2, 3, 4}.
		long me = newUser("比较者");
		long other = newUser("被比较");
		DATA.userTags.get(me).add(2L);
		DATA.userTags.get(other).clear();
		DATA.userTags.get(other).addAll(Arrays.asList(2L, 3L, 4L));
		LikeRateActivity rate = open("比较者", other);

		assertEquals("比较者", ((TextView) rate.findViewById(R.id.avatar_name)).getText().toString());
		assertEquals("被比较", ((TextView) rate.findViewById(R.id.target_avatar_name)).getText().toString());
		assertEquals("同步率", ((TextView) rate.findViewById(R.id.like_rate_text)).getText().toString());
		// The shared tags {2} over all tags {1, 2, 3, 4} is 1 of 4, shown as 25%.
		assertEquals("25%", ((TextView) rate.findViewById(R.id.like_rate)).getText().toString());
		// One bar per tag either user has: the viewer's weight on the left, the other's on the right.
		Map<String, String> bars = new TreeMap<>();
		LinearLayout main = (LinearLayout) rate.findViewById(R.id.main);
		for (int i = 0; i < main.getChildCount(); i++) {
			BalanceBarView bar = (BalanceBarView) main.getChildAt(i).findViewById(R.id.balance_bar);
			// Children without a balance bar are skipped. The TreeMap keys each bar by its label,
			// so the string checked below does not depend on layout order.
			if (bar != null) {
				bars.put(((TextView) main.getChildAt(i).findViewById(R.id.left_text)).getText().toString(), bar.getLeftValue() + "/" + bar.getRightValue());
			}
		}
		assertEquals("{机战=9/0, 治愈=0/7, 热血=8/8, 科幻=0/7}", bars.toString());
	}

	@Test
	public void viewersWithOtherTagsSeeOtherRates() throws Exception {
		// other has tag 1 from newUser plus 2 and 3, so {1, 2, 3}. The first viewer keeps {1} and
		// the second gets {1, 2}.
		long other = newUser("同好");
		DATA.userTags.get(other).addAll(Arrays.asList(2L, 3L));
		newUser("一个标签");
		DATA.userTags.get(newUser("两个标签")).add(2L);
		// the tags both have over the tags either has: 1 of 3, then 2 of 3
		assertEquals("33%", ((TextView) open("一个标签", other).findViewById(R.id.like_rate)).getText().toString());
		// Two of three is 66.67%, yet it shows as 66%, so the percent is cut down rather than
		// rounded.
		assertEquals("66%", ((TextView) open("两个标签", other).findViewById(R.id.like_rate)).getText().toString());
	}
}
