/*
 * Tests adding a quiz question. The first test picks a work and a part from the recommended list,
 * fills the form, adds a picture and submits, then finds the question in the backend data. The
 * other tests cover the reward tab's shorter list and the form checks that run before any call is
 * made. works collects the names of the Production rows once the list has loaded. People and Quiz
 * set up the users and screens.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.domain.Production;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddQuestionActivityTest {

	/** The works the recommended list shows, once it has loaded. */
	static List<String> works(Activity activity) {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.product_list)).getRefreshableView();
		List<String> names = new ArrayList<>();
		// Polls until the adapter is set and holds at least one Production; names is cleared on
		// each pass so rows from an earlier poll are not counted twice, and rows of other types
		// are skipped.
		TestBackend.untilLater(() -> {
			names.clear();
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getItem(i) instanceof Production) {
					names.add(((Production) list.getAdapter().getItem(i)).getName());
				}
			}
			return !names.isEmpty();
		});
		return names;
	}

	@Test
	public void aQuestionWithAPictureIsAddedFromTheListAndWaitsForReview() throws Exception {
		long user = People.newUser("add1");
		MainActivity main = Screens.signIn("add1@example.com", "123456");
		main.findViewById(R.id.add_question).performClick();
		AddQuestionListActivity list = Screens.next(main);
		// 星海机兵 heads the recommended list for this new user.
		assertEquals("星海机兵", works(list).get(0));

		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.product_list)).getRefreshableView();
		int first = rows.getHeaderViewsCount();
		rows.getAdapter().getView(first, null, rows).findViewById(R.id.bt_action).performClick();
		// The action opens a dialog of the work's parts; picking item 1 opens the form on 第一季, as
		// its title shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AddQuestionActivity add = Screens.next(list);
		assertEquals("第一季", Quiz.text(add, R.id.production_detail_name));

		((EditText) add.findViewById(R.id.content)).setText("机兵的驾驶舱在哪里？");
		((EditText) add.findViewById(R.id.correct_answer)).setText("胸部");
		((EditText) add.findViewById(R.id.wrong_answer_1)).setText("头部");
		((EditText) add.findViewById(R.id.wrong_answer_2)).setText("背部");
		((EditText) add.findViewById(R.id.wrong_answer_3)).setText("腿部");
		// A 40 by 20 PNG is handed to the screen as a result for request code 2, its bytes in the
		// data extra.
		Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		add.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("data", png.toByteArray()));
		add.findViewById(R.id.submit).performClick();
		TestBackend.untilLater(() -> "提交成功\n审核通过后奖励经验".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

		JSONObject question = null;
		// Takes the question whose userId is this user's; if none matches, question stays null and
		// the next line throws.
		for (JSONObject q : Quiz.DATA.questions.values()) {
			if (q.getLong("userId") == user) {
				question = q;
			}
		}
		assertEquals("机兵的驾驶舱在哪里？", question.getString("content"));
		// detailId 101 is the part picked in the dialog, status 0 is checked as the stored state,
		// and the picture's key must be in the backend's images.
		assertEquals(101, question.getLong("detailId"));
		assertEquals(0, question.getInt("status"));
		assertTrue(Quiz.DATA.images.containsKey(question.getString("imageKey")));
	}

	@Test
	public void theRewardTabListsWorksShortOfQuestions() throws Exception {
		Quiz.signInNewUser("add2");
		AddQuestionListActivity list = Screens.start(AddQuestionListActivity.class, null);
		// The default tab lists five works; after the reward tab is tapped and the main looper
		// runs for 200 ms, only the three named works remain.
		assertEquals(5, works(list).size());
		list.findViewById(R.id.question_library_reward).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("[白夜学园, 钢之誓约, 迷雾侦探社]", works(list).toString());
	}

	@Test
	public void theFormIsCheckedBeforeAnyCall() throws Exception {
		long user = Quiz.signInNewUser("add3");
		// Each bad form gets its own toast: an empty question, then one empty answer, then two
		// answers that are both b.
		AddQuestionActivity add = Quiz.fillQuestion(1, "", "a", "b", "c", "d");
		add.findViewById(R.id.submit).performClick();
		assertEquals("题目不能为空！", ShadowToast.getTextOfLatestToast());
		add = Quiz.fillQuestion(1, "问题", "a", "b", "", "d");
		add.findViewById(R.id.submit).performClick();
		assertEquals("四个答案都不能为空！", ShadowToast.getTextOfLatestToast());
		add = Quiz.fillQuestion(1, "问题", "a", "b", "c", "b");
		add.findViewById(R.id.submit).performClick();
		assertEquals("不可以有重复答案哟！", ShadowToast.getTextOfLatestToast());
		// One second of the main looper passes so that any call already sent would have reached
		// the backend; no question of this user may be stored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (JSONObject q : Quiz.DATA.questions.values()) {
			assertTrue(q.getLong("userId") != user);
		}
	}
}
