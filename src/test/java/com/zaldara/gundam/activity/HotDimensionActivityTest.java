/*
 * One Robolectric test for the hot dimensions screen, opened from the main screen's search button.
 * It waits for the content to load and checks that 机战同好会 is listed before 热血研究所 in the screen's
 * text. It then checks that tapping a list item opens a screen with that dimension's id in the
 * DimensionId extra.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotDimensionActivityTest {

	@Test
	public void listsTheDimensionsWithTheMostMembersFirst() throws Exception {
		MainActivity main = Dimensions.signInNew("hot@example.com", 1);
		main.findViewById(R.id.search_dimension).performClick();
		final HotDimensionActivity hot = Screens.next(main);
		// hot_content becomes visible once the list has loaded, so the text check below sees the
		// real rows.
		TestBackend.until(() -> hot.findViewById(R.id.hot_content).getVisibility() == View.VISIBLE);
		String shown = Screens.describe(hot);
		// Passing the whole text as the message shows what was listed if the order check fails.
		assertTrue(shown, shown.indexOf("机战同好会") >= 0 && shown.indexOf("机战同好会") < shown.indexOf("热血研究所"));
		shadowOf((ListView) hot.findViewById(R.id.hot_list)).performItemClick(1);
		Intent opened = shadowOf(hot).getNextStartedActivity();
		// Tapping position 1 must open a screen with 热血研究所's id as the DimensionId extra.
		assertEquals(Dimensions.id("热血研究所"), opened.getSerializableExtra("DimensionId"));
	}
}
