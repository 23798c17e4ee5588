/*
 * Checks that starting the product screen hands over to the main screen. ProductActivity finishes
 * at once and starts a MainActivity whose pager is on page 1, the works tab. That tab's list shows
 * the work the signed-in user has watched. The user is given a tag before signing in so that
 * sign-in reaches the main screen, and the watched work gives the list a row to wait for.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.view.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {

	@Test
	public void opensTheMainScreenOnTheWorksTabWithTheUsersWorks() throws Exception {
		Data data = TestBackend.BACKEND.data;
		long user = data.addUser("product@example.com", "观物者", "123456");
		data.userTags.get(user).add(1L);
		data.watched(user, 3, 301);
		MainActivity main = Screens.signIn("product@example.com", "123456");

		StartActivityManager.startProductActivity(main);
		ProductActivity product = Screens.next(main);
		// isFinishing being true shows that the product screen does not stay behind the main
		// screen it started.
		assertTrue(product.isFinishing());
		MainActivity works = Screens.next(product);
		assertEquals("观物", works.getActionBar().getTitle());
		assertEquals(1, ((CustomViewPager) works.findViewById(R.id.vPager)).getCurrentItem());
		final ListView list = ((PullToRefreshListView) works.findViewById(R.id.product_list)).getRefreshableView();
		TestBackend.untilLater(() -> Screens.rows(list).contains("[晴空乐团]"));
	}
}
