/*
 * Checks the list of works a user has mastered. A new user gets three answered records, for works
 * 1, 2 and 3, and the fan account opens the screen through StartActivityManager. The rows are read
 * once the adapter behind the pull-to-refresh headers holds any item.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class UserMasterProductionActivityTest {

	@Test
	public void showsOnlyTheWorksTheUserIsMasterOf() throws Exception {
		Data data = TestBackend.BACKEND.data;
		long target = data.addUser("masterful@example.com", "大师", "123456");
		// Works 1 and 3 are recorded with a last argument of 1 and work 2 with 0. The rows must
		// show 晴空乐团 above 星海机兵 and must leave out 白夜学园.
		data.answered(target, 1, 30, 5, 1);
		data.answered(target, 2, 10, 5, 0);
		data.answered(target, 3, 30, 5, 1);
		MainActivity main = Screens.signIn("fan@example.com", "123456");
		StartActivityManager.startUserMasterProductionActivity(main, target);
		final UserMasterProductionActivity screen = Screens.next(main);
		final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.product_list)).getRefreshableView();
		// The HeaderViewListAdapter is unwrapped so that the list's header and footer views do not
		// count as works.
		TestBackend.untilLater(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		String shown = Screens.rows(list);
		// indexOf is used so both presence and order are checked in one condition.
		assertTrue(shown, shown.indexOf("[晴空乐团]") >= 0 && shown.indexOf("[星海机兵]") > shown.indexOf("[晴空乐团]") && !shown.contains("[白夜学园]"));
		assertTrue(shown, shown.contains("[达人称号]"));
		assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());
	}
}
