/*
 * Tests the list of works a user added, paged through a pull-to-refresh list. The tests cover the
 * first page, a pull up for older works, a pull down for newer ones, and the empty text. work puts
 * each new work straight into the catalogue data, and data.watched attaches it to the target user.
 * This lets the test predict the order on screen. works unwraps the header adapter so counts and
 * positions cover only the works.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.domain.Production;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class UserProductionActivityTest {

	private static ListAdapter works(UserProductionActivity screen) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.product_list)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** A new work of the catalogue, with one part open to the read challenge. */
	private static long work(String name) throws Exception {
		Data data = TestBackend.BACKEND.data;
		// Each work takes the next id from the data, which the paging assertions below rely on for
		// order.
		long id = data.nextId();
		// Each work gets a single detail entry whose id is ten times the work id, so work 7 gets
		// detail 70.
		data.productions.put(id, new JSONObject().put("id", id).put("name", name).put("author", "作者").put("typeString", "机战")
				.put("formString", "动画").put("sourceString", "TV动画").put("imageKey", "").put("weight", 10).put("status", 0)
				.put("detailList", new JSONArray().put(new JSONObject().put("id", id * 10).put("productionId", id).put("name", "全一季")
						.put("type", 2).put("weight", 10).put("status", 10))));
		return id;
	}

	@Test
	public void anotherUsersWorksShowNewestFirstAndPageByTheirIds() throws Exception {
		Data data = TestBackend.BACKEND.data;
		long target = data.addUser("collector@example.com", "收藏家", "123456");
		for (int i = 1; i <= 20; i++) {
			data.watched(target, work("作品" + i), 0);
		}
		MainActivity main = Screens.signIn("fan@example.com", "123456");
		StartActivityManager.startUserProductionActivity(main, target);
		final UserProductionActivity screen = Screens.next(main);
		// Twenty works with a first page of 15, newest first: position 0 is 作品20 and position 14
		// is 作品6.
		TestBackend.untilLater(() -> works(screen).getCount() == 15);
		assertEquals("作品20", ((Production) works(screen).getItem(0)).getName());
		assertEquals("作品6", ((Production) works(screen).getItem(14)).getName());

		// pulling up goes on below the last one shown
		assertEquals(Mode.BOTH, ((PullToRefreshListView) screen.findViewById(R.id.product_list)).getMode());
		// A pull up, called with a null view, loads the remaining 5, so position 19 ends as 作品1.
		screen.onPullUpToRefresh(null);
		TestBackend.until(() -> works(screen).getCount() == 20);
		assertEquals("作品1", ((Production) works(screen).getItem(19)).getName());

		// pulling down brings what the user added since, above the first one shown
		data.watched(target, work("新作"), 0);
		// After one more work is watched, a pull down adds it at position 0 and pushes 作品20 to
		// position 1, for 21 rows.
		screen.onPullDownToRefresh(null);
		TestBackend.until(() -> works(screen).getCount() == 21);
		assertEquals("新作", ((Production) works(screen).getItem(0)).getName());
		assertEquals("作品20", ((Production) works(screen).getItem(1)).getName());
		assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void aUserWithoutWorksShowsTheEmptyText() throws Exception {
		long target = TestBackend.BACKEND.data.addUser("nothing@example.com", "空空", "123456");
		MainActivity main = Screens.signIn("fan@example.com", "123456");
		StartActivityManager.startUserProductionActivity(main, target);
		final UserProductionActivity screen = Screens.next(main);
		// With no works, the empty view turns visible and carries the no-works text.
		TestBackend.untilLater(() -> screen.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertTrue(Screens.describe(screen).contains("[还没有添加动漫]"));
	}
}
