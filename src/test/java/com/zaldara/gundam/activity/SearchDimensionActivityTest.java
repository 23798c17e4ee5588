/*
 * Tests the dimension search screen. search() opens the screen from a given activity, submits the
 * keyword and waits until either a member count or the create offer appears. create() taps the
 * create-offer footer. One test checks name matching and opening a result. The other checks the
 * create offer against the user's level and the one-dimension rule.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.business.CurrentUser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchDimensionActivityTest {

	/** Searches from the search screen and waits for the list to show the answer. */
	private static SearchDimensionActivity search(Activity from, String keyword) {
		StartActivityManager.startSearchDimensionActivity(from);
		final SearchDimensionActivity search = Screens.next(from);
		((SearchView) search.findViewById(R.id.search)).setQuery(keyword, true);
		// Results show a member label and an empty search shows the create offer, so the wait ends
		// in either case; the offer also shows beside results.
		TestBackend.until(() -> Screens.describe(search).contains("创建一个？") || Screens.describe(search).contains("成员"));
		return search;
	}

	private static ListView list(SearchDimensionActivity search) {
		return ((PullToRefreshListView) search.findViewById(R.id.search_data_list)).getRefreshableView();
	}

	/** Taps the footer that offers to create a dimension. */
	private static void create(SearchDimensionActivity search) {
		Adapter rows = list(search).getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list(search));
			// A row whose item is null and that has a click listener is taken as the create offer;
			// data rows have non-null items.
			if (rows.getItem(i) == null && row.hasOnClickListeners()) {
				row.performClick();
				return;
			}
		}
		// No clickable null-item row was found, so the offer is missing.
		throw new AssertionError("no create row");
	}

	@Test
	public void findsDimensionsByNameAndOpensOne() throws Exception {
		SearchDimensionActivity search = search(Dimensions.signInNew("seeker@example.com", 1), "机战");
		String shown = Screens.describe(search);
		assertTrue(shown, shown.contains("机战同好会") && !shown.contains("热血研究所"));
		assertTrue(shown, shown.contains("没有找到\"机战\"的次元，创建一个？"));
		// Clicking at the header count selects the first result row, here 机战同好会.
		shadowOf(list(search)).performItemClick(list(search).getHeaderViewsCount());
		Intent opened = shadowOf(search).getNextStartedActivity();
		assertEquals(DimensionInfoActivity.class.getName(), opened.getComponent().getClassName());
		// The started intent carries the dimension id under "DimensionId", which must equal the id
		// of the matched name.
		assertEquals(Dimensions.id("机战同好会"), opened.getSerializableExtra("DimensionId"));
	}

	@Test
	public void createOfferFollowsTheLevelAndOneDimensionRules() throws Exception {
		// With 4 as signInNew's second argument the level toast appears. With 5 on the next
		// search, AddDimensionActivity opens, so that argument decides the level check here.
		SearchDimensionActivity search = search(Dimensions.signInNew("lowly@example.com", 4), "没有的次元");
		create(search);
		assertEquals("当前等级未达到5级\n暂时不能创建次元", ShadowToast.getTextOfLatestToast());

		search = search(Dimensions.signInNew("able@example.com", 5), "没有的次元");
		create(search);
		assertEquals(AddDimensionActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		// pilot's level is raised to 5 in the data before sign-in, so only the one-dimension rule
		// can refuse the offer that follows.
		Dimensions.DATA.users.get(Dimensions.user("pilot@example.com")).put("level", 5);
		MainActivity main = Screens.signIn("pilot@example.com", "654321");
		// The user's dimension count must have loaded as 1 before the search, or the offer could
		// be judged before the count is known.
		TestBackend.until(() -> CurrentUser.getUserDimensionCount() == 1);
		search = search(main, "没有的次元");
		create(search);
		assertEquals("不许贪心，只能当一个元首噢～", ShadowToast.getTextOfLatestToast());
	}
}
