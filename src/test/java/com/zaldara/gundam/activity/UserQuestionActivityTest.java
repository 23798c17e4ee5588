/*
 * Tests the list of a user's questions. open starts the screen with a UserId extra and waits until
 * the adapter holds more than its header and footer rows. Rows are located by offsetting with
 * getHeaderViewsCount and built through getView to reach their child views. One test deletes the
 * signed-in user's own question after a confirm dialog. The other checks another user's list.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.domain.Question;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class UserQuestionActivityTest {

	/** Opens a user's questions as the user's page does, and waits for the first page. */
	private static ListView open(long userId) {
		UserQuestionActivity activity = Screens.start(UserQuestionActivity.class, new Intent().putExtra("UserId", userId));
		ListView rows = ((PullToRefreshListView) activity.findViewById(R.id.question_list)).getRefreshableView();
		// Comparing against the header and footer count proves at least one real row exists. A
		// non-null adapter alone would not prove that.
		TestBackend.untilLater(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		return rows;
	}

	@Test
	public void ownQuestionsAreListedAndDeletedAfterAConfirm() throws Exception {
		long user = Quiz.signInNewUser("mine1");
		long added = Quiz.addQuestion(5, "侦探社在哪座城市？", "雾都", "水都", "花都", "雪都");
		ListView rows = open(user);
		int first = rows.getHeaderViewsCount();
		// The newly added question must be the first real row.
		assertEquals(added, ((Question) rows.getAdapter().getItem(first)).getId());
		View row = rows.getAdapter().getView(first, null, rows);
		assertEquals("侦探社在哪座城市？", ((TextView) row.findViewById(R.id.content)).getText().toString());
		// Delete asks first, and only the dialog's positive button removes the question.
		row.findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.untilLater(() -> !Quiz.DATA.questions.containsKey(added));
		// Afterwards only header and footer rows remain, and the stored question count on the user
		// drops to 0.
		TestBackend.untilLater(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		assertEquals(0, Quiz.DATA.users.get(user).getLong("questionCount"));
	}

	@Test
	public void anotherUsersListShowsOnlyBankQuestionsWithoutDelete() throws Exception {
		Quiz.signInNewUser("mine2");
		long pilot = Quiz.DATA.userByField("email", "pilot@example.com").getLong("userId");
		ListView rows = open(pilot);
		int first = rows.getHeaderViewsCount();
		// The pilot account must list 14 questions, counted without header and footer rows, and
		// its rows hide the delete button.
		assertEquals(14, rows.getAdapter().getCount() - first - rows.getFooterViewsCount());
		assertEquals(View.GONE, rows.getAdapter().getView(first, null, rows).findViewById(R.id.delete).getVisibility());
	}
}
