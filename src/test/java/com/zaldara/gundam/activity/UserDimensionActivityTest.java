/*
 * Checks the screen that lists the dimensions a user joined. It is opened through
 * StartActivityManager from one signed-in MainActivity and read once its loading bar is gone. It
 * is opened twice, once for a member and once for the newly signed-in user, to cover a filled list
 * and the empty view.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDimensionActivityTest {

	private static UserDimensionActivity dimensionsOf(MainActivity main, long userId) {
		StartActivityManager.startUserDimensionActivity(main, userId);
		final UserDimensionActivity list = Screens.next(main);
		TestBackend.untilLater(() -> list.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
		return list;
	}

	@Test
	public void listsTheDimensionsTheUserJoined() throws Exception {
		MainActivity main = Dimensions.signInNew("curious@example.com", 1);
		UserDimensionActivity list = dimensionsOf(main, Dimensions.user("pilot@example.com"));
		String shown = Screens.describe(list);
		assertTrue(shown, shown.contains("机战同好会") && !shown.contains("热血研究所"));
		assertEquals(View.GONE, list.findViewById(R.id.empty).getVisibility());

		// The newly signed-in user joined nothing, so the adapter holds no rows and the empty view
		// turns visible.
		list = dimensionsOf(main, Dimensions.user("curious@example.com"));
		assertEquals(0, ((ListView) list.findViewById(R.id.dimension_data_list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
	}
}
