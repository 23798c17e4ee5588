/*
 * Robolectric tests for the dimension-creating screen, driven through the real UI against the
 * shared test backend. Each case signs in through the Dimensions helpers, then uses submit to open
 * the screen from the given activity, fill its name and description fields and click submit.
 * Results are checked on screen (toasts, finishing, the next started intent) and in the backend's
 * stored dimensions. A toast that comes after a server answer is awaited with until, while the
 * toast for the too-short name is read right after the click with no wait.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class AddDimensionActivityTest {

	/**
	 * Opens the add screen as a user would, fills both fields and submits; it does not wait for
	 * any server answer, so callers wait on the returned screen or a toast.
	 */
	private static AddDimensionActivity submit(Activity from, String name, String description) {
		StartActivityManager.startAddDimensionActivity(from);
		AddDimensionActivity add = Screens.next(from);
		((TextView) add.findViewById(R.id.dimension_name)).setText(name);
		((TextView) add.findViewById(R.id.dimension_description)).setText(description);
		add.findViewById(R.id.dimension_submit).performClick();
		return add;
	}

	/**
	 * Runs the main looper until a toast with exactly this text has been shown at any point, not
	 * only as the latest one.
	 */
	private static void until(String toast) {
		TestBackend.until(() -> ShadowToast.showedToast(toast));
	}

	@Test
	public void createsTheDimensionAndOpensIt() throws Exception {
		// signInNew takes the new user's level; this case uses 5, and the refusal test pairs level
		// 1 with the level toast.
		MainActivity main = Dimensions.signInNew("founder@example.com", 5);
		final AddDimensionActivity add = submit(main, "高达模型部", "拼装与涂装");
		// Finishing marks the success answer, so the stored dimension and the started intent are
		// only checked after it.
		TestBackend.until(add::isFinishing);
		JSONObject created = Dimensions.dimension("高达模型部");
		assertEquals(Dimensions.user("founder@example.com"), created.getLong("userId"));
		assertEquals("拼装与涂装", created.getString("description"));
		// The screen goes on to the new dimension's info page, passing its stored id as the
		// DimensionId extra.
		Intent opened = shadowOf(add).getNextStartedActivity();
		assertEquals(DimensionInfoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(created.getLong("dimensionId"), opened.getSerializableExtra("DimensionId"));
		assertEquals("高达模型部", CurrentUser.getUserDimension(0).getName());
	}

	@Test
	public void refusesWhatTheRulesForbid() throws Exception {
		MainActivity main = Dimensions.signInNew("novice@example.com", 1);
		// The one-character name is refused without a server call, so the latest toast is checked
		// at once.
		submit(main, "a", "太短的名字");
		assertEquals("次元名称不符合要求", ShadowToast.getTextOfLatestToast());
		submit(main, "新手次元", "等级不够");
		until("当前等级未达到5级\n暂时不能创建次元");

		// The name used here is expected to be in the backend's data already, so the
		// duplicate-name toast follows.
		main = Dimensions.signInNew("latecomer@example.com", 5);
		submit(main, "机战同好会", "重名");
		until("次元名称已经存在，赶快搜索加入吧");

		// Raising the stored level clears the level rule, leaving the one-dimension-per-user rule
		// to refuse this submit.
		Dimensions.DATA.users.get(Dimensions.user("pilot@example.com")).put("level", 5);
		submit(Screens.signIn("pilot@example.com", "654321"), "第二个次元", "贪心");
		until("不许贪心，只能当一个元首噢～");
		// Neither refused name reached the backend's stored dimensions.
		assertNull(Dimensions.dimension("新手次元"));
		assertNull(Dimensions.dimension("第二个次元"));
	}
}
