/*
 * Checks the review screen's three refusals and then a real reject. A pass with no option chosen
 * is refused. A pass with a wrong option is refused. A reject with no reason is refused. After
 * these, the stored status is still 0. Once a reason is typed, the reject goes through, and the
 * status turns -1 with the reason saved.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zaldara.gundam.R;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.view.MTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Apart from ReviewQuestionActivityTest: a JVM of its own keeps each review's session apart. */
@RunWith(RobolectricTestRunner.class)
public class ReviewQuestionRejectTest {

	@Test
	public void aRejectNeedsAReasonAndAPassARightAnswer() throws Exception {
		Quiz.signInNewUser("review3");
		long added = Quiz.addQuestion(2, "推理社在哪所学园？", "白夜学园", "晴空学园", "星海学园", "迷雾学园");
		Quiz.signInNewUser("review4");
		// The screen is started directly with productionId 2L, the same first argument given to
		// addQuestion, so the question added above is the one reviewed.
		ReviewQuestionActivity review = Screens.start(ReviewQuestionActivity.class, new Intent().putExtra("productionId", 2L));
		TestBackend.untilLater(() -> review.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		// No option has been chosen yet, so the pass is refused with a toast at once and needs no
		// wait.
		review.findViewById(R.id.pass).performClick();
		assertEquals("你选的答案捏(￣ω￣;)", ShadowToast.getTextOfLatestToast());
		ReviewQuestionActivityTest.choose(review, "晴空学园");
		review.findViewById(R.id.pass).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没有回答正确"));
		review.findViewById(R.id.reject).performClick();
		assertEquals("请输入驳回理由", ShadowToast.getTextOfLatestToast());
		// Status 0 after the three refused taps shows that none of them changed the stored
		// question.
		assertEquals(0, Quiz.DATA.questions.get(added).getInt("status"));

		((MTextView) review.findViewById(R.id.reject_reason)).setText("答案有歧义");
		review.findViewById(R.id.reject).performClick();
		// optInt is used inside the poll because it returns 0 rather than throwing when the field
		// is absent.
		TestBackend.untilLater(() -> Quiz.DATA.questions.get(added).optInt("status") == -1);
		assertEquals("答案有歧义", Quiz.DATA.questions.get(added).getString("reason"));
	}
}
