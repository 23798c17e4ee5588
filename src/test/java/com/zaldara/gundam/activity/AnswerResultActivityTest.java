/*
 * Tests the result screen that follows a played round. The tests cover what it shows after a pass,
 * the event page it opens for a work that runs an activity, and score sharing. They also cover
 * watch points summed over all of a user's works, and master rounds retried from the result until
 * the title is earned. Each round is started from the prepare screen and played through the Quiz
 * helpers, and Screens.next reaches the result.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.dialog.GameShareDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AnswerResultActivityTest {

	@Test
	public void aPassedRoundOpensTheCarnivalAndSharesTheScore() throws Exception {
		Quiz.signInNewUser("result1");
		// Work 3 gets a cover image stored in the backend before the round.
		Quiz.DATA.productions.get(3L).put("imageKey", Quiz.DATA.store("cover".getBytes()));
		AnswerPrepareActivity prepare = Quiz.prepare(3, 0);
		AnswerActivity answer = Quiz.startFirstPart(prepare);
		Quiz.play(answer, true, true);
		AnswerResultActivity result = Screens.next(answer);
		assertEquals("挑战成功", Quiz.text(result, R.id.answer_result));
		assertEquals("晴空乐团 - 全一季 已经添加到“我的动漫”", Quiz.text(result, R.id.answer_result_sub));
		// 0+40 means nothing was watched before and 40 came from the part passed.
		assertEquals("0+40", Quiz.text(result, R.id.answer_score));

		// Work 3 runs an activity (activityType 1): its page opens once the result has shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After three seconds on the main looper, the carnival screen has been started with the
		// backend's summer event URL.
		Intent carnival = shadowOf(result).getNextStartedActivity();
		assertEquals(CarnivalActivity.class.getName(), carnival.getComponent().getClassName());
		assertEquals(TestBackend.BACKEND.url() + "/carnival/summer", carnival.getStringExtra("activityUrl"));

		result.findViewById(R.id.game).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof GameShareDialog);
		String points = Quiz.text(result, R.id.answer_point);
		// The share text embeds the points the result screen shows; tapping share closes the
		// dialog.
		assertEquals("我在晴空乐团答题挑战中获得了" + points + "分，不服来战。", ((TextView) share.findViewById(R.id.game_share_introduce)).getText().toString());
		share.findViewById(R.id.share).performClick();
		assertFalse(share.isShowing());

		// the page the event screen loads is served as HTML
		WebView page = (WebView) Screens.start(CarnivalActivity.class, carnival).findViewById(R.id.webview);
		// The web view's last loaded URL is fetched from the test backend, and it must return
		// UTF-8 HTML that names the work.
		URLConnection served = new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		assertEquals("text/html; charset=utf-8", served.getContentType());
		assertTrue(new String(AddPostActivityTest.readAll(served.getInputStream()), "UTF-8").contains("晴空乐团"));
	}

	@Test
	public void aPassedReadRoundAddsThePartToTheWatchPointsOfAllWorks() throws Exception {
		long user = People.newUser("result3");
		Quiz.DATA.watched(user, 1, 101);
		Quiz.DATA.watched(user, 1, 103);
		// the bank's two 迷雾侦探社 questions, asked for its 原作小说 too (the first row of its parts)
		for (JSONObject question : new ArrayList<>(Quiz.DATA.questions.values())) {
			if (question.getLong("productionId") == 5) {
				long id = Quiz.DATA.nextId();
				// Each copy gets a fresh id and detailId 502, the part the round will ask.
				Quiz.DATA.questions.put(id, new JSONObject(question.toString()).put("id", id).put("detailId", 502));
			}
		}
		Screens.signIn("result3@example.com", "123456");
		AnswerPrepareActivity prepare = Quiz.prepare(5, 0);
		AnswerActivity answer = Quiz.startFirstPart(prepare);
		Quiz.play(answer, true, true);
		// 50 watched on 星海机兵 before, plus the 20 of the part passed on 迷雾侦探社
		assertEquals("50+20", Quiz.text(Screens.next(answer), R.id.answer_score));
	}

	@Test
	public void masterRoundsRetriedFromTheResultEarnTheTitle() throws Exception {
		long user = People.newUser("result2");
		// The user has watched part 301 of work 3 before the master round on work 1.
		Quiz.DATA.watched(user, 3, 301);
		Screens.signIn("result2@example.com", "123456");
		AnswerPrepareActivity prepare = Quiz.prepare(1, 1);
		prepare.findViewById(R.id.master_form_start).performClick();
		AnswerActivity answer = Screens.next(prepare);
		// Three right answers and one wrong one leave master progress at 1 / 2 without the title.
		Quiz.play(answer, true, true, true, false);
		AnswerResultActivity result = Screens.next(answer);
		assertEquals("继续进行挑战可获得星海机兵达人称号", Quiz.text(result, R.id.answer_result_sub));
		assertEquals("1 / 2", Quiz.text(result, R.id.master_form_process));
		// 获得看点: the watched parts' weight over all the user's works
		assertEquals("40", Quiz.text(result, R.id.answer_score));
		// The retry button is checked only after three seconds on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, result.findViewById(R.id.master_form_start).getVisibility());

		result.findViewById(R.id.master_form_start).performClick();
		answer = Screens.next(result);
		Quiz.play(answer, true, true, true, true);
		result = Screens.next(answer);
		assertEquals("星海机兵 - 达人称号 GET √\n恭喜完成达人挑战！你还可以继续挑战累计得分", Quiz.text(result, R.id.answer_result_sub));
		// Level 1 on work 1 records the title, and the user's strength ends at 60.
		assertEquals(1, Quiz.DATA.standings.get(user).get(1L).getInt("level"));
		assertEquals(60, Quiz.DATA.strength(user).getInt("strength"));
	}
}
