package com.zaldara.gundam.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import backend.Data;

/** Plays quiz rounds as a user does, for the tests of the quiz screens. */
final class Quiz {

	static final Data DATA = TestBackend.BACKEND.data;

	/** A new signed-in user with tags (so login reaches Main); returns the user id. */
	static long signInNewUser(String name) throws Exception {
		long id = People.newUser(name);
		Screens.signIn(name + "@example.com", "123456");
		return id;
	}

	/** Opens the prepare screen of a work as the works lists do, and waits for its config. */
	static AnswerPrepareActivity prepare(long productionId, int questionType) {
		Intent intent = new Intent().putExtra("questionType", questionType).putExtra("productionData", productionId);
		AnswerPrepareActivity prepare = Screens.start(AnswerPrepareActivity.class, intent);
		TestBackend.untilLater(() -> prepare.config != null);
		return prepare;
	}

	/** Starts the read challenge of the first part that the prepare screen lists, as its button does. */
	static AnswerActivity startFirstPart(AnswerPrepareActivity prepare) {
		((ViewGroup) ((ViewGroup) prepare.findViewById(R.id.product_form_right)).getChildAt(0)).getChildAt(1).performClick();
		return Screens.next(prepare);
	}

	/**
	 * Answers each question of the round when its options can be clicked, right or wrong as asked
	 * (by the bank's correct answer), until the activity starts its next screen.
	 */
	static void play(AnswerActivity answer, boolean... right) throws Exception {
		TestBackend.untilLater(() -> answer.questions != null);
		Button[] options = { (Button) answer.findViewById(R.id.answer_option_1), (Button) answer.findViewById(R.id.answer_option_2),
				(Button) answer.findViewById(R.id.answer_option_3), (Button) answer.findViewById(R.id.answer_option_4) };
		for (int q = 0; q < right.length; q++) {
			int number = q;
			TestBackend.untilLater(() -> answer.currentNum == number && answer.currentQuestion != null);
			JSONObject stored = DATA.questions.get(answer.currentQuestion.getId());
			String wanted = right[q] ? stored.getString("correctAnswer") : stored.getString("wrongAnswer1");
			Button option = null;
			for (Button b : options) {
				if (b.getText().toString().equals(wanted)) {
					option = b;
				}
			}
			for (int tries = 0; answer.questions.get(q).getAnswer() == 0; tries++) {
				if (tries > 200) {
					fail("question " + q + " never took an answer");
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				option.performClick();
			}
		}
		TestBackend.untilLater(() -> shadowOf(answer).peekNextStartedActivity() != null);
	}

	/** Opens the add-question screen for a work (detail 0: the whole work) and fills it in. */
	static AddQuestionActivity fillQuestion(long productionId, String content, String... answers) {
		Intent intent = new Intent().putExtra("productionId", productionId).putExtra("productionName", "")
				.putExtra("productionDetailId", 0L).putExtra("productionDetailName", "全部");
		AddQuestionActivity add = Screens.start(AddQuestionActivity.class, intent);
		int[] fields = { R.id.content, R.id.correct_answer, R.id.wrong_answer_1, R.id.wrong_answer_2, R.id.wrong_answer_3 };
		for (int i = 0; i < fields.length; i++) {
			((EditText) add.findViewById(fields[i])).setText(i == 0 ? content : answers[i - 1]);
		}
		return add;
	}

	/** Adds a question as the signed-in user through the add-question screen; returns its id. */
	static long addQuestion(long productionId, String content, String... answers) throws Exception {
		AddQuestionActivity add = fillQuestion(productionId, content, answers);
		add.findViewById(R.id.submit).performClick();
		TestBackend.untilLater(() -> "提交成功\n审核通过后奖励经验".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		for (JSONObject question : DATA.questions.values()) {
			if (question.getString("content").equals(content)) {
				return question.getLong("id");
			}
		}
		throw new AssertionError("question not stored: " + content);
	}


	/** The text of a view of the activity. */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
