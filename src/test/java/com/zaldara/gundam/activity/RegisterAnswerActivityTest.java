/*
 * Runs the signup quiz, which is reached from the quiz link on the login screen. answerAll
 * repeatedly lets main looper time pass and clicks a visible option whose text matches the seeded
 * correct answer, or differs from it, for the question on screen. It stops once the quiz starts
 * its result screen. The tests run in name order because passing the quiz changes the text of the
 * login link, and open in the first test expects the text shown before the pass.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The signup quiz; the first test fails it, the second passes it, which the login screen then remembers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class RegisterAnswerActivityTest {

	private static final int[] OPTIONS = {R.id.answer_option_1, R.id.answer_option_2, R.id.answer_option_3, R.id.answer_option_4};

	private RegisterAnswerActivity open() {
		TestBackend.BACKEND.url();
		LoginActivity login = Screens.start(LoginActivity.class, null);
		TextView register = (TextView) login.findViewById(R.id.question_register);
		assertEquals("答题注册", register.getText().toString());
		register.performClick();
		return Screens.next(login);
	}

	/** Answers every question as it comes, rightly or not, until the result screen is started. */
	private RegisterAnswerResultActivity answerAll(RegisterAnswerActivity quiz, boolean rightly) {
		TestBackend.until(() -> {
			// Each pass gives the main looper 200 ms so that the next question can appear before
			// its options are read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			String right = correctAnswer(((TextView) quiz.findViewById(R.id.answer_text)).getText().toString());
			for (int id : OPTIONS) {
				Button option = (Button) quiz.findViewById(id);
				// An option is chosen when its match with the correct answer equals rightly, and
				// the break limits each pass to one click.
				if (option.getVisibility() == View.VISIBLE && option.getText().toString().equals(right) == rightly) {
					option.performClick();
					break;
				}
			}
			return shadowOf(quiz).peekNextStartedActivity() != null;
		});
		return Screens.next(quiz);
	}

	private static String correctAnswer(String content) {
		try {
			JSONArray questions = TestBackend.BACKEND.data.seed.getJSONObject("registerQuiz").getJSONArray("questions");
			for (int i = 0; i < questions.length(); i++) {
				if (questions.getJSONObject(i).getString("content").equals(content)) {
					return questions.getJSONObject(i).getString("correctAnswer");
				}
			}
			// A question text not found in the seeded quiz gives null. No option equals null, so
			// with rightly false any visible option is clicked.
			return null;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void a_backAsksFirstAndAFailedQuizOffersARetry() {
		RegisterAnswerActivity quiz = open();
		quiz.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出答题么？", shadowOf(ask).getTitle().toString());
		// The negative button keeps the quiz open, which lets the same quiz be answered next.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		RegisterAnswerResultActivity result = answerAll(quiz, false);
		assertEquals("挑战失败", ((TextView) result.findViewById(R.id.answer_result)).getText().toString());
		// A failed quiz hides the register button and offers continue_play, which starts the quiz
		// again.
		assertEquals(View.GONE, result.findViewById(R.id.register).getVisibility());
		result.findViewById(R.id.continue_play).performClick();
		assertEquals(RegisterAnswerActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void b_aPassedQuizLeadsToRegistration() {
		RegisterAnswerResultActivity result = answerAll(open(), true);
		assertEquals("挑战成功", ((TextView) result.findViewById(R.id.answer_result)).getText().toString());
		// answer_correct shows 3 once every question has been answered rightly.
		assertEquals("3", ((TextView) result.findViewById(R.id.answer_correct)).getText().toString());
		result.findViewById(R.id.register).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

		// After the quiz has been passed, a new login screen shows the plain register label in
		// place of the quiz link text.
		LoginActivity login = Screens.start(LoginActivity.class, null);
		assertEquals("注册", ((TextView) login.findViewById(R.id.question_register)).getText().toString());
	}
}
