/*
 * Drives the question-review path that a second user reaches from the main screen. The first user
 * adds a question. The reviewer opens the review list, waits for a real row and taps its action
 * button. On the review screen the reviewer picks the right option and passes, and the test checks
 * that the stored question's status turns 10.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.domain.Production;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ReviewQuestionActivityTest {

	/**
	 * Clicks every one of the four option buttons whose text equals answer. If none matches,
	 * nothing is clicked. ReviewQuestionRejectTest also uses this helper.
	 */
	static void choose(ReviewQuestionActivity review, String answer) {
		for (int id : new int[] { R.id.answer_option_1, R.id.answer_option_2, R.id.answer_option_3, R.id.answer_option_4 }) {
			Button option = (Button) review.findViewById(id);
			if (option.getText().toString().equals(answer)) {
				option.performClick();
			}
		}
	}

	@Test
	public void anotherUserPassesAnAddedQuestionIntoTheBank() throws Exception {
		Quiz.signInNewUser("review1");
		long added = Quiz.addQuestion(4, "剑士失去了哪只手臂？", "右臂", "左臂", "双臂", "没有");
		People.newUser("review2");
		MainActivity main = Screens.signIn("review2@example.com", "123456");
		main.findViewById(R.id.review_question).performClick();
		ReviewQuestionListActivity list = Screens.next(main);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.product_list)).getRefreshableView();
		// Waits until the adapter holds more items than headers and footers together, that is, at
		// least one real row has loaded.
		TestBackend.untilLater(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		// Headers come first in the list, so the first data row sits at the header count.
		int first = rows.getHeaderViewsCount();
		assertEquals("钢之誓约", ((Production) rows.getAdapter().getItem(first)).getName());
		// getView builds a fresh row for that position; clicking its action button starts the
		// review screen, which the next line takes.
		rows.getAdapter().getView(first, null, rows).findViewById(R.id.bt_action).performClick();

		ReviewQuestionActivity review = Screens.next(list);
		// content_layout becomes visible once the question has loaded; asserting before then would
		// read empty views.
		TestBackend.untilLater(() -> review.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		assertEquals("剑士失去了哪只手臂？", Quiz.text(review, R.id.answer_text));
		// The option passed first to addQuestion is the one a pass accepts in these tests.
		// ReviewQuestionRejectTest shows that picking another one is refused.
		choose(review, "右臂");
		review.findViewById(R.id.pass).performClick();
		// The empty view shows once no question is left to review, which marks the pass as
		// handled.
		TestBackend.untilLater(() -> review.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(10, Quiz.DATA.questions.get(added).getInt("status"));
	}
}
