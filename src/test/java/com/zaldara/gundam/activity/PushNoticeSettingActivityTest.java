/*
 * Checks the push notice settings screen. The choices made in its list rows reach the server and
 * change which notices the backend creates. The sound switch is read back through CurrentUser's
 * setting and through a newly built instance of the screen. choose taps a row, picks an item in
 * the dialog that opens, waits for the success toast and then clears it. Because the toast is
 * cleared, the next call waits for its own answer and not for the previous one.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Switch;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.business.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class PushNoticeSettingActivityTest {

	/**
	 * The backend data is shared by every test run in this process, so users added here stay for
	 * later tests.
	 */
	private static final Data data = TestBackend.BACKEND.data;

	/** Picks choice (0 all, 1 followed users, 2 off) for the row at position and waits for the answer. */
	private static void choose(PushNoticeSettingActivity screen, int position, int choice) {
		ListView rows = (ListView) screen.findViewById(R.id.base_list);
		rows.performItemClick(null, position, rows.getAdapter().getItemId(position));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		TestBackend.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	@Test
	public void choicesGoToTheServerAndDecideWhichNoticesAreMadeWhileSwitchesStayOnThePhone() throws Exception {
		long me = data.addUser("quiet@example.com", "清静", "123456");
		data.userTags.get(me).add(1L);
		long pilot = data.userByField("email", "pilot@example.com").getLong("userId");
		long stranger = data.addUser("stranger@example.com", "路人", "123456");
		data.follow(me, pilot);
		MainActivity main = Screens.signIn("quiet@example.com", "123456");
		main.findViewById(R.id.tabMore).performClick();
		main.findViewById(R.id.push_notice_setting).performClick();
		PushNoticeSettingActivity screen = Screens.next(main);

		choose(screen, 0, 2);
		choose(screen, 1, 1);
		assertEquals(3, (int) data.privileges.get(me).get(100101));
		// After the two choices, a reply notice is not made even from a followed user, an @ notice
		// is made only from a followed user, and a burn notice is still made from a stranger.
		// addNotice returning null is the sign that no notice was created.
		assertNull(data.addNotice(me, pilot, Data.NOTICE_REPLY_POST, 1L, "评论了你的帖子", "", null));
		assertNull(data.addNotice(me, stranger, Data.NOTICE_AT, 1L, "在帖子中提到了你", "", null));
		assertNotNull(data.addNotice(me, pilot, Data.NOTICE_AT, 1L, "在帖子中提到了你", "", null));
		assertNotNull(data.addNotice(me, stranger, Data.NOTICE_BURN, 1L, "燃了你的帖子", "", null));

		((Switch) screen.findViewById(R.id.sound_switch)).setChecked(false);
		// Turning the switch off stores 1 for the sound setting type in CurrentUser.
		assertEquals(1, CurrentUser.getUserSettingByType(PushNoticeSettingActivity.USER_NEW_MESSAGE_SOUND_TYPE));
		// A second instance built from scratch shows the switch unchecked, so the state comes from
		// the stored setting and not from the first instance's views.
		PushNoticeSettingActivity again = Robolectric.buildActivity(PushNoticeSettingActivity.class).setup().get();
		assertFalse(((Switch) again.findViewById(R.id.sound_switch)).isChecked());
		TestBackend.until(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
	}
}
