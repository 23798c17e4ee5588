package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.view.NumberNotifyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Data;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static final Data DATA = TestBackend.BACKEND.data;

	/** Beats the heart again (as the 120 s timer would) until the condition holds. */
	public static void heartbeatUntil(BooleanSupplier condition) {
		TestBackend.until(() -> {
			if (condition.getAsBoolean()) {
				return true;
			}
			N13Application.stopHeartbeatTask();
			N13Application.startOrContinueHeartbeatTask();
			return false;
		});
	}

	@Test
	public void heartbeatReachesTheStandInAndMainShowsTheNewFollower() throws Exception {
		long user = DATA.addUser("beat@example.com", "心跳", "123456");
		DATA.userTags.get(user).add(1L);
		DATA.follow(DATA.userByField("email", "pilot@example.com").getLong("userId"), user);

		MainActivity main = Screens.signIn("beat@example.com", "123456");
		final NumberNotifyView more = (NumberNotifyView) main.findViewById(R.id.tab_more_notify);
		// The badge adds the daily tasks done to the new followers.
		heartbeatUntil(() -> CurrentUser.followerCount == 1 && more.getNum() == 1 + CurrentUser.tasksCount);
	}

	@Test
	public void heartbeatBringsNewPostsLevelUpUltPostsAndTheBarrage() throws Exception {
		long me = DATA.addUser("effects@example.com", "效果", "123456");
		DATA.userTags.get(me).add(1L);
		long friend = DATA.addUser("friend@example.com", "朋友", "123456");
		DATA.follow(me, friend);
		long ult = DATA.addPost(friend, "大招帖", "", 0, null, 1).getLong("postId");

		MainActivity main = Screens.signIn("effects@example.com", "123456");
		LinearLayout ultTabs = (LinearLayout) main.findViewById(R.id.ult_layout);
		heartbeatUntil(() -> ultTabs.getChildCount() == 1 && CurrentUser.getLastPostId() == ult);

		DATA.addPost(friend, "新帖一", "", 0, null, 0);
		DATA.addPost(friend, "新帖二", "", 0, null, 0);
		DATA.users.get(me).put("level", 2);
		NumberNotifyView home = (NumberNotifyView) main.findViewById(R.id.tab_home_notify);
		heartbeatUntil(() -> home.getNum() == 2);
		assertEquals("恭喜你升到2级\n当前体力上限：20\n体力自动增长间隔时间：1小时", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.flower).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		List<String> barrage = new ArrayList<>();
		for (BaseDanmaku danmaku : danmakus((DanmakuSurfaceView) main.findViewById(R.id.sv_danmaku))) {
			barrage.add(danmaku.text);
		}
		assertEquals("新帖二", barrage.get(0));
		assertTrue(barrage.contains("大招帖"));
	}

	@Test
	public void tabsFlowerMenuAndBack() throws Exception {
		MainActivity main = Screens.signIn("fan@example.com", "123456");
		main.findViewById(R.id.tabMore).performClick();
		assertEquals(3, ((ViewPager) main.findViewById(R.id.vPager)).getCurrentItem());
		assertEquals("个人", main.getActionBar().getTitle());
		main.findViewById(R.id.tabHome).performClick();
		assertEquals("首页", main.getActionBar().getTitle());

		main.findViewById(R.id.flower).performClick();
		int[] items = { R.id.add_post, R.id.add_product, R.id.add_question, R.id.review_question };
		Class<?>[] screens = { AddPostActivity.class, AddProductionActivity.class, AddQuestionListActivity.class, ReviewQuestionListActivity.class };
		for (int i = 0; i < items.length; i++) {
			main.findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回到桌面", ShadowToast.getTextOfLatestToast());
	}

	@SuppressWarnings("unchecked")
	static List<BaseDanmaku> danmakus(DanmakuSurfaceView view) throws Exception {
		Field field = DanmakuSurfaceView.class.getDeclaredField("danmakus");
		field.setAccessible(true);
		return (List<BaseDanmaku>) field.get(view);
	}
}
