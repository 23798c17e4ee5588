/*
 * Tests the main screen. It covers what the heartbeat brings (follower badge, ult post tabs, new
 * post count, level-up toast and barrage) and tab and flower navigation with the back-key warning.
 * It also checks that the tab bar receives taps at its true on-screen place and that every paged
 * list in the app pulls both ways. Heartbeat tests change the shared backend after sign-in, then
 * call heartbeatUntil until the screen reflects the change. Screens that no tap reaches are
 * started directly with the current user's id.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
		// The condition is checked first, so no beat is forced once it holds. Each failed check
		// restarts the heartbeat task, so a new beat reaches the backend on the next poll instead
		// of after the timer's interval.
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
		// pilot follows the new user, which gives it one follower for the heartbeat to report.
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
		// The final argument 1 makes this the post the ult tab row must show. The later posts pass
		// 0.
		long ult = DATA.addPost(friend, "大招帖", "", 0, null, 1).getLong("postId");

		MainActivity main = Screens.signIn("effects@example.com", "123456");
		LinearLayout ultTabs = (LinearLayout) main.findViewById(R.id.ult_layout);
		// The friend's ult post appears as the single ult tab and becomes the current user's last
		// post id.
		heartbeatUntil(() -> ultTabs.getChildCount() == 1 && CurrentUser.getLastPostId() == ult);

		DATA.addPost(friend, "新帖一", "", 0, null, 0);
		DATA.addPost(friend, "新帖二", "", 0, null, 0);
		// Raising the level on the server makes a later beat report a level-up, which shows the
		// toast checked below.
		DATA.users.get(me).put("level", 2);
		NumberNotifyView home = (NumberNotifyView) main.findViewById(R.id.tab_home_notify);
		// Two new posts from the followed friend raise the home badge to 2.
		heartbeatUntil(() -> home.getNum() == 2);
		assertEquals("恭喜你升到2级\n当前体力上限：110\n体力自动增长间隔时间：1小时", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.flower).performClick();
		// Idles 600 ms after the flower tap so the barrage has its items before the field is read
		// by reflection.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		List<String> barrage = new ArrayList<>();
		for (BaseDanmaku danmaku : danmakus((DanmakuSurfaceView) main.findViewById(R.id.sv_danmaku))) {
			barrage.add(danmaku.text);
		}
		// The newest post leads the barrage, and the ult post is in it as well.
		assertEquals("新帖二", barrage.get(0));
		assertTrue(barrage.contains("大招帖"));
	}

	@Test
	public void tabsFlowerMenuAndBack() throws Exception {
		MainActivity main = Screens.signIn("fan@example.com", "123456");
		main.findViewById(R.id.tabMore).performClick();
		// Page 3 is the More page, and the action bar title follows the page.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.vPager)).getCurrentItem());
		assertEquals("个人", main.getActionBar().getTitle());
		main.findViewById(R.id.tabHome).performClick();
		assertEquals("首页", main.getActionBar().getTitle());

		main.findViewById(R.id.flower).performClick();
		// Each flower entry at index i must start the screen at the same index of screens.
		int[] items = { R.id.add_post, R.id.add_product, R.id.add_question, R.id.review_question };
		Class<?>[] screens = { AddPostActivity.class, AddProductionActivity.class, AddQuestionListActivity.class, ReviewQuestionListActivity.class };
		for (int i = 0; i < items.length; i++) {
			main.findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// Back is pressed after a second of idling; the first press only warns with a toast.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回到桌面", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tabBarAndFlowerShowInTheWindowAndTapsOpenTheirPages() throws Exception {
		MainActivity main = Screens.signIn("fan@example.com", "123456");
		View window = main.getWindow().getDecorView();
		int[] bar = { R.id.tabProduction, R.id.tabNotice, R.id.tabMore, R.id.tabHome, R.id.flower };
		for (int i = 0; i < bar.length; i++) {
			View view = main.findViewById(bar[i]);
			int[] xy = new int[2];
			view.getLocationInWindow(xy);
			// Each view must lie wholly inside the window, so a tap at its centre lands on it.
			assertTrue(xy[0] >= 0 && xy[1] >= 0 && xy[0] + view.getWidth() <= window.getWidth() && xy[1] + view.getHeight() <= window.getHeight());
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
				// A down and an up sent to the decor view make a tap that goes through normal
				// touch handling rather than performClick.
				window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[0] + view.getWidth() / 2, xy[1] + view.getHeight() / 2, 0));
			}
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// For the bar order the expected pages are production 1, notice 2, more 3 and home 0.
			// The flower keeps page 0 and shows its add layout, which is checked below.
			assertEquals(i < 4 ? (i + 1) % 4 : 0, ((ViewPager) main.findViewById(R.id.vPager)).getCurrentItem());
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.add_layout).getVisibility());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void listsThatLoadOlderPagesPullBothWays() throws Exception {
		MainActivity main = Screens.signIn("fan@example.com", "123456");
		// A null entry means a list on the main screen itself. Entries line up by index with
		// lists.
		Class<?>[] screens = { null, null, null, UserMasterProductionActivity.class, SearchUserActivity.class, FollowersActivity.class,
				UserInfoActivity.class, UserQuestionActivity.class, UserPostActivity.class, SearchDimensionActivity.class,
				InvitationCodeActivity.class, DimensionInfoActivity.class, SearchProductionActivity.class };
		int[] lists = { R.id.notice_list, R.id.post_list, R.id.product_list, R.id.product_list, R.id.search_data_list, R.id.follower_data_list,
				R.id.userInfo_pullRefreshScrollview, R.id.question_list, R.id.post_list, R.id.search_data_list,
				R.id.invitation_code_list, R.id.dimension_info_pullRefreshScrollview, R.id.search_data_list };
		// One intent serves every screen: the current user's id for screens that read a user, and
		// id 1 for those that read a dimension.
		Intent intent = new Intent().putExtra("UserId", CurrentUser.getUserId()).putExtra("DimensionId", 1L);
		for (int i = 0; i < lists.length; i++) {
			Activity screen = screens[i] == null ? main : Screens.start((Class<Activity>) screens[i], intent);
			// The class name is the failure message, so a failing list names its screen.
			assertEquals(screen.getClass().getSimpleName(), Mode.BOTH, ((PullToRefreshListView) screen.findViewById(lists[i])).getMode());
		}
	}

	@SuppressWarnings("unchecked")
	static List<BaseDanmaku> danmakus(DanmakuSurfaceView view) throws Exception {
		// Reads the view's declared danmakus field by reflection, because the test needs the
		// queued items.
		Field field = DanmakuSurfaceView.class.getDeclaredField("danmakus");
		field.setAccessible(true);
		return (List<BaseDanmaku>) field.get(view);
	}
}
