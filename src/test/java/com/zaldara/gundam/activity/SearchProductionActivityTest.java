/*
 * Tests the production search, which is opened from the main screen with a model number. search()
 * runs the query and waits for rows or for the no-match state. firstRow() builds the first found
 * row the way the list does. The tests check matching and the no-match text. They also check each
 * model's row action: which screen it starts and which id it passes.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchProductionActivityTest {

	/**
	 * JUnit makes a new instance for each test, so this field signs in once per test and every
	 * search() call in that test reuses the same main screen.
	 */
	private MainActivity main;

	/** Opens the search in the given model from the main screen and searches, as the user does. */
	private SearchProductionActivity search(int model, String keywords) {
		if (main == null) {
			main = Screens.signIn("fan@example.com", "123456");
		}
		StartActivityManager.startSearchProductionActivity(main, model);
		final SearchProductionActivity search = Screens.next(main);
		((SearchView) search.findViewById(R.id.search)).setQuery(keywords, true);
		final ListView list = list(search);
		// The wait ends when the wrapped adapter has data or the list has more than one header;
		// the second case lets a search with no results finish.
		TestBackend.until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0 || list.getHeaderViewsCount() > 1);
		return search;
	}

	private static ListView list(SearchProductionActivity search) {
		return ((PullToRefreshListView) search.findViewById(R.id.search_data_list)).getRefreshableView();
	}

	/** The first found work's row, as the list makes it. */
	private static View firstRow(SearchProductionActivity search) {
		ListView list = list(search);
		// The first data row sits right after the headers; getView with a null convert view builds
		// it fresh.
		return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
	}

	@Test
	public void findsWorksByNameAndTellsWhenNoneMatch() {
		SearchProductionActivity search = search(1, "星海");
		String shown = Screens.rows(list(search));
		assertTrue(shown, shown.contains("[星海机兵]") && shown.contains("[机战｜科幻]") && !shown.contains("[晴空乐团]"));
		// the row's challenge leads to the read challenge of the work
		firstRow(search).findViewById(R.id.product_read_challenge).performClick();
		Intent challenge = shadowOf(search).getNextStartedActivity();
		assertEquals(AnswerPrepareActivity.class.getName(), challenge.getComponent().getClassName());
		// getLongExtra returns the default 0 when the extra is missing, so an intent without it
		// fails this check.
		assertEquals(1L, challenge.getLongExtra("productionData", 0));

		search = search(1, "没有这部");
		shown = Screens.rows(list(search));
		// The second search opens a new screen from the same main, and its list shows the no-match
		// text and no earlier result.
		assertTrue(shown, shown.contains("没有找到符合条件的动漫") && !shown.contains("[星海机兵]"));
	}

	@Test
	public void eachModelGivesTheRowItsAction() {
		// 2: add the work, through its read challenge
		SearchProductionActivity search = search(2, "乐团");
		View action = firstRow(search).findViewById(R.id.bt_action);
		assertEquals("添加", ((android.widget.TextView) action).getText().toString());
		action.performClick();
		Intent add = shadowOf(search).getNextStartedActivity();
		assertEquals(AnswerPrepareActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(3L, add.getLongExtra("productionData", 0));

		// 3: set a question, for the whole work or one of its parts
		search = search(3, "乐团");
		action = firstRow(search).findViewById(R.id.bt_action);
		assertEquals("出题", ((android.widget.TextView) action).getText().toString());
		action.performClick();
		AlertDialog scope = ShadowAlertDialog.getLatestAlertDialog();
		// The set-question action opens a dialog with two scope choices. Clicking item 1 starts
		// AddQuestionActivity with productionDetailId 301, while the other two actions pass the
		// work's id 3.
		assertEquals(2, scope.getListView().getAdapter().getCount());
		shadowOf(scope).clickOnItem(1);
		Intent question = shadowOf(search).getNextStartedActivity();
		assertEquals(AddQuestionActivity.class.getName(), question.getComponent().getClassName());
		assertEquals(301L, question.getLongExtra("productionDetailId", 0));

		// 5: review the work's questions
		search = search(5, "乐团");
		action = firstRow(search).findViewById(R.id.bt_action);
		assertEquals("审题", ((android.widget.TextView) action).getText().toString());
		action.performClick();
		Intent review = shadowOf(search).getNextStartedActivity();
		assertEquals(ReviewQuestionActivity.class.getName(), review.getComponent().getClassName());
		assertEquals(3L, review.getLongExtra("productionId", 0));
	}
}
