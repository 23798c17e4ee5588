/*
 * Tests the user search by nickname. Users are made with People.newUser and signed in by the email
 * built from the nickname. A query shows the matching names, or a no-match row that opens nothing
 * when tapped. names() reads the shown nicknames as one comma-joined string.
 */
package com.zaldara.gundam.activity;

import static com.zaldara.gundam.activity.People.names;
import static com.zaldara.gundam.activity.People.newUser;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchUserActivityTest {

	@Test
	public void searchFindsUsersByNicknameAndSaysWhenNoneMatch() throws Exception {
		newUser("搜索者");
		newUser("星之卡比");
		newUser("星际旅人");
		// newUser takes a nickname, and the sign-in email is that nickname followed by
		// @example.com.
		Screens.signIn("搜索者@example.com", "123456");
		SearchUserActivity search = Screens.start(SearchUserActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchUserActivity.class));
		SearchView query = (SearchView) search.findViewById(R.id.search);
		ListView rows = ((PullToRefreshListView) search.findViewById(R.id.search_data_list)).getRefreshableView();

		query.setQuery("星", true);
		// An empty list gives an empty string, and "".split(",") has length 1. So only exactly two
		// names end this wait: 星之卡比 and 星际旅人. The searcher's own nickname does not match 星.
		TestBackend.until(() -> names(rows).split(",").length == 2);
		assertTrue(names(rows).contains("星之卡比") && names(rows).contains("星际旅人"));
		assertFalse(Screens.describe(search).contains("没有找到符合条件的好友"));

		query.setQuery("不存在的人", true);
		// Once the query matches nobody, the names string is empty and the no-match text is shown.
		TestBackend.until(() -> names(rows).isEmpty());
		assertTrue(Screens.describe(search).contains("没有找到符合条件的好友"));
	}

	@Test
	public void tappingTheNoMatchRowStaysOnTheSearch() throws Exception {
		newUser("独行者");
		Screens.signIn("独行者@example.com", "123456");
		SearchUserActivity search = Screens.start(SearchUserActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchUserActivity.class));
		ListView rows = ((PullToRefreshListView) search.findViewById(R.id.search_data_list)).getRefreshableView();
		((SearchView) search.findViewById(R.id.search)).setQuery("不存在的人", true);
		TestBackend.until(() -> Screens.describe(search).contains("没有找到符合条件的好友"));
		// The no-match row is the last header, at index header count minus one.
		int noMatch = rows.getHeaderViewsCount() - 1;
		rows.performItemClick(rows.getAdapter().getView(noMatch, null, rows), noMatch, 0);
		// Tapping that row starts no activity, so the search screen stays.
		assertNull(shadowOf(search).getNextStartedActivity());
	}
}
