/*
 * Exercises the user detail screen against the shared People.DATA records. Each test creates users
 * with newUser and seeds follows, tags, posts, blacklists or watch records straight into that
 * data, then signs in with Screens.signIn. The screen is opened either from the More tab or
 * through open, which builds the same UserId intent the app's links use. Assertions read both the
 * screen's TextViews and the backend collections, so each tap is checked on both sides. Taps that
 * change a relation are followed by a toast call before any check that depends on their outcome.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zaldara.gundam.activity.People.newUser;
import static com.zaldara.gundam.activity.People.toast;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.business.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {

	/**
	 * The same object as People.DATA, so what newUser seeds and what the screen's requests change
	 * are both visible to assertions through this field.
	 */
	private final Data data = People.DATA;

	/** Opens a user's page as the app's links do, and waits for its detail. */
	static UserDetailActivity open(long userId) {
		// UserId travels as a long extra. The activity is started on its own, so a caller only
		// needs a signed-in session beforehand.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("UserId", userId);
		final UserDetailActivity detail = Screens.start(UserDetailActivity.class, intent);
		// The dimension layout being shown is the signal that the detail has arrived. Callers read
		// the detail views only after this returns.
		TestBackend.until(() -> detail.findViewById(R.id.user_dimension_layout).isShown());
		return detail;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh RoboMenu on every call by handing it to onCreateOptionsMenu. Item indices 0
	 * and 1 are therefore whatever that method adds, in its order.
	 */
	private static RoboMenu menu(UserDetailActivity detail) {
		RoboMenu menu = new RoboMenu(detail);
		detail.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void ownProfileOpensFromTheMoreTabWithItsDetailAndEditEntry() throws Exception {
		// The seeded fan follows this user and this user follows no one, so the counts must read 1
		// and 0. The five extra tags feed the other-tags line.
		long me = newUser("自己");
		data.userTags.get(me).addAll(Arrays.asList(2L, 3L, 4L, 5L, 6L));
		data.follow(data.userByField("email", "fan@example.com").getLong("userId"), me);
		data.addPost(me, "最新的一帖", null, 0, null, 0);
		MainActivity main = Screens.signIn("自己@example.com", "123456");
		main.findViewById(R.id.tabMore).performClick();
		main.findViewById(R.id.user_info).performClick();
		// The user_info entry on the More tab starts the detail for the signed-in user, and
		// Screens.next takes that started activity.
		final UserDetailActivity detail = Screens.next(main);
		TestBackend.until(() -> detail.findViewById(R.id.user_dimension_layout).isShown());

		assertEquals("自己", text(detail, R.id.nick_name));
		assertEquals("1", text(detail, R.id.followers_count));
		assertEquals("0", text(detail, R.id.following_count));
		assertTrue(text(detail, R.id.other_tags).startsWith("其他包含:"));
		assertEquals("最新的一帖", text(detail, R.id.post_text));
		// On one's own page the action button stays hidden.
		assertFalse(detail.findViewById(R.id.action_bt).isShown());

		// Item 0 is clicked before item 1 is read. Item 1 must be titled 编辑 and must start
		// EditUserInfoActivity.
		RoboMenu menu = menu(detail);
		((RoboMenuItem) menu.getItem(0)).click();
		assertEquals("编辑", menu.getItem(1).getTitle().toString());
		((RoboMenuItem) menu.getItem(1)).click();
		assertEquals(EditUserInfoActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void followAndUnfollowShowInBothUsersAndNotifyTheFollowed() throws Exception {
		long me = newUser("粉丝甲");
		long other = newUser("偶像甲");
		Screens.signIn("粉丝甲@example.com", "123456");
		UserDetailActivity detail = open(other);
		TextView relation = (TextView) detail.findViewById(R.id.relation);
		// Before any follow, the relation button shows the R.string.following label.
		assertEquals(detail.getString(R.string.following), relation.getText().toString());

		// The first tap follows. The toast is awaited before the count, the label and the stored
		// follow are checked.
		relation.performClick();
		toast("关注成功");
		assertEquals("1", text(detail, R.id.followers_count));
		assertEquals(detail.getString(R.string.followed), relation.getText().toString());
		assertTrue(data.following.get(me).containsKey(other));
		// The notice is filed under the followed user, not the follower. It sits at index 0
		// because that fresh user has no other notice.
		assertEquals(Data.NOTICE_FOLLOW, data.notices.get(other).get(0).getInt("type"));
		assertEquals(me, data.notices.get(other).get(0).getLong("senderId"));

		// A second tap on the same button unfollows and brings the follower count back to 0.
		relation.performClick();
		toast("取消关注成功");
		assertEquals("0", text(detail, R.id.followers_count));
		assertFalse(data.following.get(me).containsKey(other));
	}

	@Test
	public void blacklistEndsBothFollowsAndIsLiftedFromTheSameButton() throws Exception {
		long me = newUser("拉黑者");
		long other = newUser("被拉黑");
		// Mutual follows make the relation read each_follow and give the blacklist a follow to end
		// in each direction.
		data.follow(me, other);
		data.follow(other, me);
		Screens.signIn("拉黑者@example.com", "123456");
		UserDetailActivity detail = open(other);
		TextView relation = (TextView) detail.findViewById(R.id.relation);
		assertEquals(detail.getString(R.string.each_follow), relation.getText().toString());

		((RoboMenuItem) menu(detail).getItem(0)).click();
		// Menu item 0 opens an item list. Its first entry opens a second dialog, which is why
		// getLatestAlertDialog is read again for the positive button.
		AlertDialog items = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(items).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("加入黑名单成功");
		// After blacklisting, the same relation button offers to lift it, and both follows are
		// gone from the data.
		assertEquals("解除黑名单", relation.getText().toString());
		assertTrue(data.blacklisted(me, other));
		assertFalse(data.following.get(me).containsKey(other));
		assertFalse(data.following.get(other).containsKey(me));

		// Lifting the blacklist restores the plain follow label, not each_follow, because the
		// follows ended with the blacklist.
		relation.performClick();
		toast("解除黑名单成功");
		assertEquals(detail.getString(R.string.following), relation.getText().toString());
		assertFalse(data.blacklisted(me, other));
	}

	@Test
	public void aUserWhoBlacklistedYouRefusesYourFollowWithTheServersMessage() throws Exception {
		long me = newUser("被拒者");
		long other = newUser("拒绝者");
		// Only the other user's blacklist holds the signed-in user, so the refusal text comes back
		// from the server in the toast.
		data.blacklists.put(other, new java.util.HashSet<>(Arrays.asList(me)));
		Screens.signIn("被拒者@example.com", "123456");
		UserDetailActivity detail = open(other);
		detail.findViewById(R.id.relation).performClick();
		toast("对方已将你加入黑名单，无法关注");
		// A refused follow leaves both the label and the follow data unchanged.
		assertEquals(detail.getString(R.string.following), text(detail, R.id.relation));
		assertFalse(data.following.get(me).containsKey(other));
	}

	@Test
	public void watchPointsAndTitlesCountTheWatchedPartsAndMasteredWorks() throws Exception {
		newUser("看客乙");
		long other = newUser("看过很多");
		// Two parts of work 1 and one part of work 3 are watched, and one answered record is added
		// for work 1. The description must then show a title count of 1, 90 watch points and 50/80
		// for 星海机兵.
		data.watched(other, 1, 101);
		data.watched(other, 1, 103);
		data.watched(other, 3, 301);
		data.answered(other, 1, 984, 10, 1);
		Screens.signIn("看客乙@example.com", "123456");
		String shown = Screens.describe(open(other));
		assertTrue(shown, shown.contains("[达人称号] [1]") && shown.contains("[看过的动漫] [90]") && shown.contains("[星海机兵] [(50/80)]"));
	}

	@Test
	public void linksOpenTheUsersListsAndMessages() throws Exception {
		newUser("看客");
		long other = newUser("链接");
		Screens.signIn("看客@example.com", "123456");
		UserDetailActivity detail = open(other);
		// Each row pairs a view id with the activity its click must start. getNextStartedActivity
		// takes one intent off the queue per click, so each check sees only its own link.
		Object[][] links = {
				{R.id.followers_count_layout, FollowersActivity.class}, {R.id.following_count_layout, FollowingActivity.class},
				{R.id.dimension_count_layout, UserDimensionActivity.class}, {R.id.post_count_layout, UserPostActivity.class},
				{R.id.master_count_layout, UserMasterProductionActivity.class}, {R.id.question_count_layout, UserQuestionActivity.class},
				{R.id.user_production_layout, UserProductionActivity.class}, {R.id.send_message, AddMessageActivity.class},
				{R.id.like_rate, LikeRateActivity.class}};
		for (Object[] link : links) {
			detail.findViewById((Integer) link[0]).performClick();
			Intent intent = shadowOf(detail).getNextStartedActivity();
			assertEquals(((Class<?>) link[1]).getName(), intent.getComponent().getClassName());
		}
	}

	@Test
	public void ownerChangesTheAvatarByPickingAndCroppingAPhoto() throws Exception {
		long me = newUser("换头像");
		Screens.signIn("换头像@example.com", "123456");
		UserDetailActivity detail = open(me);
		// Tapping the avatar on one's own page starts the photo pick, and People.pickAvatar is
		// then given the activity to finish it.
		detail.findViewById(R.id.avatar).performClick();
		People.pickAvatar(detail);
		// The icon key must first appear on the stored user and then match the cached CurrentUser
		// icon. The uploaded image must be stored under that same key.
		TestBackend.until(() -> data.users.get(me).has("userIcon"));
		TestBackend.until(() -> data.users.get(me).optString("userIcon").equals(CurrentUser.getCurrentUser().getUserIcon()));
		assertTrue(data.images.containsKey(CurrentUser.getCurrentUser().getUserIcon()));
	}
}
