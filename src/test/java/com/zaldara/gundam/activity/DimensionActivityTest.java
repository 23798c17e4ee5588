/*
 * Checks the two pages of the dimension screen, opened from the main screen through
 * StartActivityManager. The recommended page lists dimensions to join behind a separator row that
 * opens nothing, and the joined page opens a dimension's info screen. Each list is reached through
 * a fragment of the pager adapter and polled with untilLater until the backend's answer fills it.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.adapter.DimensionViewPagerAdapter;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.domain.Dimension;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DimensionActivityTest {

	@Test
	public void recommendedPageListsDimensionsToJoin() throws Exception {
		// A new level 1 user who has joined no dimension.
		MainActivity main = Dimensions.signInNew("browser@example.com", 1);
		StartActivityManager.startDimensionActivity(main);
		DimensionActivity dimensions = Screens.next(main);
		ViewPager pager = (ViewPager) dimensions.findViewById(R.id.vPager);
		dimensions.findViewById(R.id.recommend_dimension).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("热门推荐", dimensions.getActionBar().getTitle());

		final ListView list = ((PullToRefreshListView) ((DimensionViewPagerAdapter) pager.getAdapter())
				.getRecommendDimensionFragment().getView().findViewById(R.id.dimension_pullToRefresh)).getRefreshableView();
		// The user has joined nothing: the separator row, then both dimensions, the most members first.
		TestBackend.untilLater(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 3);
		// Skips the header views and the separator to reach the first dimension.
		int first = list.getHeaderViewsCount() + 1;
		assertEquals("机战同好会", ((Dimension) list.getAdapter().getItem(first)).getName());
		// the 推荐次元 separator opens nothing
		shadowOf(list).performItemClick(first - 1);
		assertNull(shadowOf(dimensions).getNextStartedActivity());
		// first + 1 is the second dimension, the one with fewer members.
		shadowOf(list).performItemClick(first + 1);
		Intent opened = shadowOf(dimensions).getNextStartedActivity();
		assertEquals(Dimensions.id("热血研究所"), opened.getSerializableExtra("DimensionId"));
	}

	@Test
	public void myDimensionRowOpensTheDimension() throws Exception {
		MainActivity main = Dimensions.signInNew("member@example.com", 1);
		Dimensions.join("机战同好会", Dimensions.user("member@example.com"));
		StartActivityManager.startDimensionActivity(main);
		DimensionActivity dimensions = Screens.next(main);
		ViewPager pager = (ViewPager) dimensions.findViewById(R.id.vPager);
		ListView list = ((PullToRefreshListView) ((DimensionViewPagerAdapter) pager.getAdapter())
				.getDimensionFragment().getView().findViewById(R.id.dimension_pullToRefresh)).getRefreshableView();
		// The joined list is filled once the current user's dimension count is known; its first
		// row after the headers is the dimension joined above.
		TestBackend.untilLater(() -> CurrentUser.getUserDimensionCount() == 1);
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		assertEquals(DimensionInfoActivity.class.getName(), shadowOf(dimensions).getNextStartedActivity().getComponent().getClassName());
	}
}
