/*
 * Tests the prepare screen for a work's challenges. The methods run in name order, because the
 * first test depends on the run's first heartbeat to bring in the strength the server holds.
 * Quiz.prepare takes a work and a mode: mode 0 shows the read challenge at a cost of 10, and mode
 * 1 shows the master form at a cost of 20.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.business.CurrentUser;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AnswerPrepareActivityTest {

	@Test
	public void readChallengeListsTheDetailsAndStartsOne() throws Exception {
		long user = People.newUser("prepare1");
		Quiz.DATA.users.get(user).put("strength", 95);
		Screens.signIn("prepare1@example.com", "123456");
		// The first heartbeat of the run (this test runs first) brings the server's strength.
		TestBackend.untilLater(() -> CurrentUser.getStrength() != null && CurrentUser.getStrength().getStrength() == 95);
		AnswerPrepareActivity prepare = Quiz.prepare(1, 0);
		// Mode 0 shows the work's name over the read-challenge title, at a cost of 10 strength.
		assertEquals("星海机兵\n已观挑战", Quiz.text(prepare, R.id.answer_title));
		assertEquals("(消耗10体力)", Quiz.text(prepare, R.id.strength_text));
		String shown = Screens.describe(prepare);
		assertTrue(shown, shown.contains("[第一季] [答题]") && shown.contains("[原作漫画] [答题]"));

		// Rows go novels, comics, animations (types 3, 2, 1): 第一季 (type 2) comes first.
		ViewGroup firstSeason = (ViewGroup) ((ViewGroup) prepare.findViewById(R.id.product_form_right)).getChildAt(0);
		assertEquals("第一季", ((TextView) firstSeason.getChildAt(0)).getText().toString());
		// Child 1 of the row is its answer button; the screen starts AnswerActivity on detail 101
		// and finishes itself.
		firstSeason.getChildAt(1).performClick();
		Intent started = shadowOf(prepare).getNextStartedActivity();
		assertEquals(AnswerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(101L, started.getLongExtra("questionDetail", 0));
		assertTrue(prepare.isFinishing());
	}

	@Test
	public void tooLittleStrengthOrTooFewQuestionsBlockTheStart() throws Exception {
		long user = Quiz.signInNewUser("prepare2");
		Quiz.DATA.users.get(user).put("strength", 15);
		AnswerPrepareActivity master = Quiz.prepare(1, 1);
		assertEquals("(消耗20体力)", Quiz.text(master, R.id.strength_text));
		// With 15 strength against a master cost of 20, start is refused by a toast and no
		// activity is launched.
		master.findViewById(R.id.master_form_start).performClick();
		assertEquals("当前体力不足", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(master).getNextStartedActivity());

		// Work 2 has too few questions for a master round, so the start button shows the reason
		// while the master form stays visible.
		AnswerPrepareActivity fewQuestions = Quiz.prepare(2, 1);
		assertEquals("题目不足，不能开启达人挑战", Quiz.text(fewQuestions, R.id.master_form_start));
		assertEquals(View.VISIBLE, fewQuestions.findViewById(R.id.master_form).getVisibility());
	}
}
