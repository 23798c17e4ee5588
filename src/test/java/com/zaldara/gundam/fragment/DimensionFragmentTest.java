/*
 * Checks the home dimension list. A new user with tag 1 joins one dimension and signs in. The list
 * must show that dimension, then a row of view type 2, then a recommended dimension. A tap on the
 * recommended row must start an activity carrying its DimensionId.
 */
package com.zaldara.gundam.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.activity.Dimensions;
import com.zaldara.gundam.activity.MainActivity;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.domain.Dimension;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DimensionFragmentTest {

	@Test
	public void homeListsMyDimensionsThenRecommendedOnesAndOpensOne() throws Exception {
		long me = Dimensions.DATA.addUser("homebody@example.com", "homebody", "123456");
		Dimensions.DATA.userTags.get(me).add(1L);
		Dimensions.join("机战同好会", me);
		MainActivity main = Screens.signIn("homebody@example.com", "123456");
		// Waits for CurrentUser to hold one own dimension and one recommended dimension, so the
		// adapter is filled before it is read.
		TestBackend.until(() -> CurrentUser.getUserDimensionCount() == 1 && CurrentUser.getUserRecommendDimensionCount() == 1);

		ListView list = ((PullToRefreshListView) main.findViewById(R.id.dimension_pullToRefresh)).getRefreshableView();
		Adapter rows = list.getAdapter();
		// Positions start after the header views. Position mine + 1 is the row between the two
		// groups, which has view type 2.
		int mine = list.getHeaderViewsCount();
		assertEquals("机战同好会", ((Dimension) rows.getItem(mine)).getName());
		assertEquals(2, rows.getItemViewType(mine + 1));
		assertEquals("热血研究所", ((Dimension) rows.getItem(mine + 2)).getName());
		// performItemClick takes the same header-inclusive position used for getItem.
		shadowOf(list).performItemClick(mine + 2);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Dimensions.id("热血研究所"), opened.getSerializableExtra("DimensionId"));
	}
}
