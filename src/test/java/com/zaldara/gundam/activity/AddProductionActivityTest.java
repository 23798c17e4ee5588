/*
 * Tests the add-work screen. One answered round is recorded for pilot on work 4 so that the hot
 * list puts it first. A signed-in user then opens the screen, waits for the hot grid, taps the
 * first hot work to search for it, and follows a result row's action button. The action must start
 * AnswerPrepareActivity with work 4 as productionData.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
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
public class AddProductionActivityTest {

	@Test
	public void aHotWorkIsFoundAndAddedThroughItsChallenge() throws Exception {
		Data data = TestBackend.BACKEND.data;
		// the work most users play comes first
		data.answered(data.userByField("email", "pilot@example.com").getLong("userId"), 4, 0, 1, 0);
		MainActivity main = Screens.signIn("fan@example.com", "123456");
		main.findViewById(R.id.add_product).performClick();
		final AddProductionActivity add = Screens.next(main);

		final GridView hot = (GridView) add.findViewById(R.id.hot_production);
		TestBackend.until(() -> hot.getAdapter().getCount() > 0);
		assertTrue(Screens.describe(add), Screens.describe(add).contains("[钢之誓约] [星海机兵]"));
		// Clicking a hot work searches for it: the list fills with the work and the hot tag area
		// is hidden.
		hot.performItemClick(hot.getAdapter().getView(0, null, hot), 0, 0);
		final ListView found = ((PullToRefreshListView) add.findViewById(R.id.product_list)).getRefreshableView();
		TestBackend.until(() -> Screens.rows(found).contains("[钢之誓约]"));
		assertEquals(View.GONE, add.findViewById(R.id.hot_tag_layout).getVisibility());

		// The first data row comes after the list's pull-to-refresh header rows, so the header
		// count is its position.
		View row = found.getAdapter().getView(found.getHeaderViewsCount(), null, found);
		row.findViewById(R.id.bt_action).performClick();
		Intent challenge = shadowOf(add).getNextStartedActivity();
		assertEquals(AnswerPrepareActivity.class.getName(), challenge.getComponent().getClassName());
		assertEquals(4L, challenge.getLongExtra("productionData", 0));
	}
}
