/*
 * Walks through the detail screen of one work, reached by tapping the first row of the works tab.
 * It checks the title, the masters card, the description, the comment and every button that leads
 * on: ranking, read and master challenges, setting a question, reviewing questions and commenting.
 * All seeding happens before sign-in. Both users answer work 1, and a comment on that work is
 * written straight into the backend data.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class ProductionDetailActivityTest {

	@Test
	public void aWorkOfTheListShowsItsMastersAndLeadsToRankingAndChallenges() throws Exception {
		Data data = TestBackend.BACKEND.data;
		long user = data.addUser("detail@example.com", "细看", "123456");
		data.userTags.get(user).add(1L);
		data.watched(user, 1, 101);
		// A single round whose last argument is 1 makes this user a master in one round. The
		// second user's first round ends with 0, so that user becomes a master only in the second
		// round, which puts this user first of the 2 masters.
		data.answered(user, 1, 40, 10, 1);
		long quicker = data.addUser("quick@example.com", "快手", "123456");
		data.answered(quicker, 1, 10, 5, 0);
		data.answered(quicker, 1, 10, 5, 1);
		data.answered(quicker, 1, 10, 5, 1);

		long commentId = data.nextId();
		// The comment is stored directly with businessId 1, the id of the work that is opened, so
		// that the detail screen shows a comment count of 1.
		data.comments.put(commentId, new org.json.JSONObject().put("commentId", commentId).put("businessId", 1).put("businessType", 3)
				.put("userId", quicker).put("text", "第二季更好看").put("picKey", "").put("created", 1L).put("burnCount", 0)
				.put("burners", new org.json.JSONArray()));

		MainActivity main = Screens.signIn("detail@example.com", "123456");
		main.findViewById(R.id.tabProduction).performClick();
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.product_list)).getRefreshableView();
		TestBackend.untilLater(() -> Screens.rows(list).contains("[星海机兵]"));
		// Adding getHeaderViewsCount skips the list's header rows, which share the adapter's
		// positions, so the click lands on the first real work row.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.root_view).performClick();
		final ProductionDetailActivity detail = Screens.next(main);
		assertEquals("星海机兵", detail.getActionBar().getTitle());

		final TextView masters = (TextView) detail.findViewById(R.id.master_count);
		// The masters arrive after the screen opens, so the test waits for the count before it
		// reads the rest of the screen.
		TestBackend.until(() -> "2".equals(masters.getText().toString()));
		String shown = Screens.describe(detail);
		// the first master took one round, the other two
		assertTrue(shown, shown.indexOf("[细看]") > 0 && shown.indexOf("[快手]") > shown.indexOf("[细看]"));
		assertTrue(shown, shown.contains("[银河边缘的少年驾驶旧式机兵，守护殖民卫星的故事。]") && shown.contains("[80]") && shown.contains("[3]"));
		assertTrue(shown, shown.contains("[第二季更好看]") && "1".equals(((TextView) detail.findViewById(R.id.comment_count)).getText().toString()));

		detail.findViewById(R.id.card_master_layout).performClick();
		Intent ranking = shadowOf(detail).getNextStartedActivity();
		assertEquals(RankingListActivity.class.getName(), ranking.getComponent().getClassName());
		// The masters card opens the ranking for this work, whose id 1 is passed under the ranking
		// screen's own intent key.
		assertEquals(1L, ranking.getLongExtra(RankingListActivity.INTENT_KEY_PRODUCTION_ID, 0));

		detail.findViewById(R.id.product_read_challenge).performClick();
		Intent read = shadowOf(detail).getNextStartedActivity();
		assertEquals(AnswerPrepareActivity.class.getName(), read.getComponent().getClassName());
		// Both challenges start AnswerPrepareActivity; questionType tells them apart, with 0 for
		// the read button and 1 for the master button.
		assertEquals(0, read.getIntExtra("questionType", -1));
		// the master challenge shows once the user has points in the work
		detail.findViewById(R.id.production_master_challenge).performClick();
		Intent master = shadowOf(detail).getNextStartedActivity();
		assertEquals(1L, master.getLongExtra("productionData", 0));
		assertEquals(1, master.getIntExtra("questionType", -1));

		// questions: set one for the whole work, or review the work's
		detail.findViewById(R.id.add_question).performClick();
		android.app.AlertDialog scope = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// The scope dialog lists four items. Item 0 sets a question for the whole work, which the
		// add-question screen receives as productionDetailId 0.
		assertEquals(4, scope.getListView().getAdapter().getCount());
		shadowOf(scope).clickOnItem(0);
		Intent question = shadowOf(detail).getNextStartedActivity();
		assertEquals(AddQuestionActivity.class.getName(), question.getComponent().getClassName());
		assertEquals(0L, question.getLongExtra("productionDetailId", -1));
		detail.findViewById(R.id.review_question).performClick();
		assertEquals(ReviewQuestionActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.comment).performClick();
		assertEquals(CommentActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
