/*
 * Tests a challenge round against the backend. startFirstSeason opens the prepare screen for work
 * 1 and only then sets the user's strength on the server, so the round meets the server's value
 * rather than the one the prepare screen read. Quiz.play answers the questions, and submitted
 * reads the AnswerSubmitRequest that the round hands to its next screen. The asserts read
 * standings, strength and question counters straight from the backend data.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.zaldara.gundam.R;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.request.AnswerSubmitRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnswerActivityTest {

	/**
	 * Starts the read challenge of 第一季 (detail 101) of work 1 from its prepare screen, the
	 * user's strength on the server set meanwhile.
	 */
	private AnswerActivity startFirstSeason(long user, int strengthMeanwhile) throws Exception {
		AnswerPrepareActivity prepare = Quiz.prepare(1, 0);
		Quiz.DATA.users.get(user).put("strength", strengthMeanwhile);
		return Quiz.startFirstPart(prepare);
	}

	private static AnswerSubmitRequest submitted(AnswerActivity answer) {
		// The round's result travels to the next screen as the serializable questionResult extra.
		return (AnswerSubmitRequest) Screens.next(answer).getIntent().getSerializableExtra("questionResult");
	}

	@Test
	public void rightAnswersPassTheReadChallengeAndTheServerScoresThem() throws Exception {
		long user = Quiz.signInNewUser("answer1");
		AnswerActivity answer = startFirstSeason(user, 100);
		Quiz.play(answer, true, true);
		AnswerSubmitRequest result = submitted(answer);
		assertTrue(result.isPass());
		assertEquals(2, result.getCorrectNum());

		JSONObject standing = Quiz.DATA.standings.get(user).get(1L);
		assertEquals(101L, standing.getJSONArray("watched").getLong(0));
		assertEquals(2, standing.getInt("answered"));
		// Strength drops from 100 to 90, the 10 the read challenge costs.
		assertEquals(90, Quiz.DATA.strength(user).getInt("strength"));
		// The first question asked has its correctCount raised to 1.
		assertEquals(1, Quiz.DATA.questions.get(answer.questions.get(0).getId()).getInt("correctCount"));
	}

	@Test
	public void aWrongAnswerFailsTheRoundAndAQuestionCanBeRated() throws Exception {
		long user = Quiz.signInNewUser("answer2");
		AnswerActivity answer = startFirstSeason(user, 100);
		TestBackend.untilLater(() -> answer.currentQuestion != null);
		long rated = answer.currentQuestion.getId();
		// Tapping bad question stores a remark of 0 under the user's id on that question; the test
		// polls until it is there.
		answer.findViewById(R.id.answer_bad_question).performClick();
		TestBackend.untilLater(() -> Quiz.DATA.questions.get(rated).optJSONObject("remarks").has(Long.toString(user)));
		assertEquals(0, Quiz.DATA.questions.get(rated).getJSONObject("remarks").getInt(Long.toString(user)));

		Quiz.play(answer, true, false);
		assertFalse(submitted(answer).isPass());
		// A failed round adds nothing to the watched parts.
		assertEquals(0, Quiz.DATA.standings.get(user).get(1L).getJSONArray("watched").length());
	}

	@Test
	public void theServerRefusesARoundWithoutStrength() throws Exception {
		long user = Quiz.signInNewUser("answer3");
		// Strength spent elsewhere since the prepare screen read it: the server's check refuses.
		AnswerActivity answer = startFirstSeason(user, 5);
		// The refusal shows the server's code and message, and the server leaves the strength at
		// 5.
		TestBackend.untilLater(() -> "-20080 当前体力不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, Quiz.DATA.strength(user).getInt("strength"));
		// The refused round closes the screen instead of leaving its loading overlay up.
		TestBackend.untilLater(answer::isFinishing);
	}
}
