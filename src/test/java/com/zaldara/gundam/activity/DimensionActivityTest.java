package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.adapter.DimensionViewPagerAdapter;
import com.zaldara.gundam.domain.Dimension;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DimensionActivityTest {

	@Test
	public void recommendedPageListsDimensionsToJoin() throws Exception {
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
		int first = list.getHeaderViewsCount() + 1;
		assertEquals("机战同好会", ((Dimension) list.getAdapter().getItem(first)).getName());
		shadowOf(list).performItemClick(first + 1);
		Intent opened = shadowOf(dimensions).getNextStartedActivity();
		assertEquals(Dimensions.id("热血研究所"), opened.getSerializableExtra("DimensionId"));
	}
}
