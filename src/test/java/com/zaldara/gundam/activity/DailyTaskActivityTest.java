/*
 * Drives the daily task screen, reached from the More tab, against the in-process backend. open
 * creates a user with a chosen experience, signs in, taps through to the task list and waits for
 * its two rows. row builds a row view fresh from the adapter so a test can read and tap it. The
 * tests check that the sign-in reward is granted once and that crossing a level announces a
 * strength limit that the other screens agree with.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.business.CurrentUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class DailyTaskActivityTest {

	private static final Data data = TestBackend.BACKEND.data;

	/** Signs a fresh user with the given experience in, and opens the daily tasks from the More tab. */
	private static DailyTaskActivity open(String email, int experience) throws Exception {
		long user = data.addUser(email, "任务", "123456");
		data.userTags.get(user).add(1L);
		data.users.get(user).put("experience", experience);
		MainActivity main = Screens.signIn(email, "123456");
		main.findViewById(R.id.tabMore).performClick();
		main.findViewById(R.id.daily_task).performClick();
		DailyTaskActivity tasks = Screens.next(main);
		ListView list = (ListView) tasks.findViewById(R.id.daily_task_list);
		// Both tasks must be loaded before any row is built.
		TestBackend.until(() -> list.getAdapter().getCount() == 2);
		return tasks;
	}

	private static View row(DailyTaskActivity tasks, int position) {
		ListView list = (ListView) tasks.findViewById(R.id.daily_task_list);
		// Each call asks the adapter for a new view, so it shows current state; a click on it
		// reaches only listeners set on the row view itself.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void theDoneSignInTaskGivesItsExperienceOnceAndAnUndoneTaskNothing() throws Exception {
		DailyTaskActivity tasks = open("task-reward@example.com", 0);
		JSONObject user = data.users.get(CurrentUser.getUserId());
		assertEquals("每日登录", ((TextView) row(tasks, 0).findViewById(R.id.daily_task_list_item_name)).getText().toString());
		assertEquals("领取奖励", ((TextView) row(tasks, 0).findViewById(R.id.daily_task_list_item_process)).getText().toString());

		// The undone task is tapped first; the experience check below shows it gave nothing.
		row(tasks, 1).performClick();
		row(tasks, 0).performClick();
		TestBackend.until(() -> "增加了10经验".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, user.getInt("experience"));
		assertEquals("已领取", ((TextView) row(tasks, 0).findViewById(R.id.daily_task_list_item_process)).getText().toString());
		// A second tap on the claimed task must not add experience again.
		row(tasks, 0).performClick();
		tasks.finish();
		assertEquals(0, CurrentUser.tasksCount);
		assertEquals(10, user.getInt("experience"));
	}

	@Test
	public void aRewardThatFillsTheLevelAnnouncesTheNewOne() throws Exception {
		// 95 plus the 10 that the sign-in task gives is 105, which the test expects to reach level
		// 2.
		DailyTaskActivity tasks = open("task-level@example.com", 95);
		row(tasks, 0).performClick();
		TestBackend.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("恭喜你升到2级"));
		assertEquals(2, CurrentUser.getCurrentUser().getLevel());
		assertEquals(2, data.users.get(CurrentUser.getUserId()).getInt("level"));
		String limit = ShadowToast.getTextOfLatestToast().replaceAll("(?s).*当前体力上限：(\\d+).*", "$1");

		// the new limit is the one the user's own page and the quiz strength bar show
		assertEquals("110", limit);
		tasks.finish();
		assertTrue(Quiz.text(UserDetailActivityTest.open(CurrentUser.getUserId()), R.id.strength).endsWith("/" + limit));
		assertEquals(Float.parseFloat(limit), Quiz.prepare(1, 0).strength.getMaxStrength(), 0);
	}
}
