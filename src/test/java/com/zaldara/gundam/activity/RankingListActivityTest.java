/*
 * Checks the ranking screen of one work. The masters tab ranks the users who reached master by the
 * rounds they took, and the total tab ranks everyone by summed score. The masters list loads its
 * rows in pages as the user scrolls. Tests seed users and their answered rounds straight into the
 * shared backend data, sign in, start the screen through StartActivityManager and read the rows
 * back from the pull-to-refresh list.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class RankingListActivityTest {

	private static RankingListActivity open(String email, long productionId, String name) {
		MainActivity main = Screens.signIn(email, "123456");
		StartActivityManager.startRankingListActivity(main, productionId, name);
		return Screens.next(main);
	}

	private static long user(String email, String nickName) throws Exception {
		Data data = TestBackend.BACKEND.data;
		long user = data.addUser(email, nickName, "123456");
		// A tag lets sign-in reach the main screen, from which open starts the ranking.
		data.userTags.get(user).add(1L);
		return user;
	}

	/** The ranking rows, without the list's own header and the pull-to-refresh frames. */
	private static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void mastersRankByRoundsAndAllPlayersByTotalScore() throws Exception {
		Data data = TestBackend.BACKEND.data;
		long me = user("rank-me@example.com", "二位");
		// This user takes two rounds, the second ending with 1, for 20 + 30 = 50 points. The fast
		// user reaches master in one round with 10 points. The scorer never ends a round with 1,
		// so the scorer is not a master despite 90 points.
		data.answered(me, 3, 20, 5, 0);
		data.answered(me, 3, 30, 5, 1);
		long fast = user("rank-fast@example.com", "一位");
		data.answered(fast, 3, 10, 5, 1);
		long scorer = user("rank-score@example.com", "高分");
		data.answered(scorer, 3, 90, 5, 0);

		final RankingListActivity ranking = open("rank-me@example.com", 3, "晴空乐团");
		final ListView list = ((PullToRefreshListView) ranking.findViewById(R.id.ranking_list)).getRefreshableView();
		final TextView myRank = (TextView) ranking.findViewById(R.id.ranking_my_rank);
		TestBackend.untilLater(() -> myRank.getText().length() > 0);
		String shown = Screens.rows(list);
		// The rank is 2 on both tabs: by rounds this user is behind the one-round user, and by
		// total the 50 points are behind the scorer's 90.
		assertEquals("我的排名：2", myRank.getText().toString());
		assertTrue(shown, shown.contains("[晴空乐团\n首达最速排行榜]"));
		assertTrue(shown, shown.indexOf("[一位] [历时:1轮\n得分:10]") > 0 && shown.indexOf("[二位] [历时:2轮\n得分:50]") > shown.indexOf("[一位]"));
		// A non-master is left out of the masters tab, and an empty podium place shows a
		// placeholder row instead.
		assertTrue(shown, !shown.contains("[高分]") && shown.contains("[虚位以待]"));

		ranking.findViewById(R.id.tab_total).performClick();
		TestBackend.untilLater(() -> Screens.rows(list).contains("[高分]"));
		shown = Screens.rows(list);
		assertEquals("我的排名：2", myRank.getText().toString());
		assertTrue(shown, shown.contains("[晴空乐团\n累计积分排行榜]"));
		assertTrue(shown, shown.indexOf("[高分] [得分:90]") > 0 && shown.indexOf("[二位] [得分:50]") > shown.indexOf("[高分]")
				&& shown.indexOf("[一位] [得分:10]") > shown.indexOf("[二位]"));
	}

	@Test
	public void theListPagesBy33AsTheUserScrollsAndStopsAt99Places() throws Exception {
		Data data = TestBackend.BACKEND.data;
		// Each of the 120 users is a master of work 5 in one round, with scores from 999 down to
		// 880, so user i holds place i; the last of them, who signs in, is at place 120.
		for (int i = 1; i <= 120; i++) {
			data.answered(user("master" + i + "@example.com", "达人" + i), 5, 1000 - i, 5, 1);
		}
		final RankingListActivity ranking = open("master120@example.com", 5, "迷雾侦探社");
		final ListView list = ((PullToRefreshListView) ranking.findViewById(R.id.ranking_list)).getRefreshableView();
		// places 1 to 33: the two podium rows and ten rows of three
		TestBackend.untilLater(() -> rows(list) == 12);
		// place 120 is not shown
		assertEquals(View.GONE, ranking.findViewById(R.id.ranking_my_rank).getVisibility());
		// scrolling near the end asks for the next 33 places, up to the 99th
		for (int expected : new int[] {23, 34}) {
			// Each pass scrolls until the next page of 33 places has arrived. Those 33 places fill
			// 11 rows of three, so the count goes from 12 to 23 and then to 34.
			TestBackend.untilLater(() -> {
				if (rows(list) >= expected) {
					return true;
				}
				// The scroll brings the end of the list near, which is what asks for the next
				// page. Returning false makes untilLater try the check again.
				list.scrollListBy(500);
				return false;
			});
			assertEquals(expected, rows(list));
		}
		// Twenty further scrolls with main looper time in between give a fourth page every chance
		// to load. The count of 34 that follows shows that none does.
		for (int i = 0; i < 20; i++) {
			list.scrollListBy(500);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		TestBackend.until(() -> true);
		// 34 rows hold 99 places: 3 places on the 2 podium rows and 96 in 32 rows of three.
		assertEquals(34, rows(list));
		String shown = Screens.rows(list);
		assertTrue(shown, shown.contains("[达人97] [97]") && shown.contains("[达人99] [99]") && !shown.contains("[达人100]"));
	}
}
