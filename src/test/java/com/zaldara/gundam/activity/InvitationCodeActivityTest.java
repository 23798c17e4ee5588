/*
 * Drives the invitation code screen through the app's real sign-in and More tab against the shared
 * test backend. It checks what the code list shows and how the apply menu item answers. Loading
 * and applying finish asynchronously, so both tests poll with TestBackend.until.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class InvitationCodeActivityTest {

	/**
	 * The same store the backend answers from, so accounts added through it are seen by the app's
	 * next calls.
	 */
	private static final Data data = TestBackend.BACKEND.data;

	/**
	 * Signs in, taps the More tab and then its invitation code entry, and returns the activity
	 * that this tap started.
	 */
	private static InvitationCodeActivity open(String email, String password) {
		MainActivity main = Screens.signIn(email, password);
		main.findViewById(R.id.tabMore).performClick();
		main.findViewById(R.id.invitationcode).performClick();
		return Screens.next(main);
	}

	@Test
	public void listsTheUsersCodesNewestFirstAndTakesOneApplicationAtATime() {
		InvitationCodeActivity screen = open("pilot@example.com", "654321");
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.invitation_code_list)).getRefreshableView();
		TestBackend.until(() -> Screens.count(list) == 2);
		// Position getHeaderViewsCount skips the pull-to-refresh header rows, so this is the first
		// code row, which must be the newest code.
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("EVA02Y", ((TextView) first.findViewById(R.id.invitation_code_code)).getText().toString());
		assertEquals("未注册", ((TextView) first.findViewById(R.id.invitation_code_status)).getText().toString());

		RoboMenu menu = new RoboMenu(screen);
		// Building the menu on a RoboMenu lets item 0, the apply action, be clicked without a real
		// action bar. The first click is accepted. The second comes while that application is
		// pending and is refused with a different toast.
		screen.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.findItem(0)).click();
		TestBackend.until(() -> "申请成功，请耐心等待审核".equals(ShadowToast.getTextOfLatestToast()));
		((RoboMenuItem) menu.findItem(0)).click();
		TestBackend.until(() -> "你已申请过邀请码，请耐心等待审核".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aUserWithoutCodesSeesTheEmptyHint() throws Exception {
		// The tag makes the login lead to Main. The new account owns no codes, so the list loads
		// empty and the hint view turns visible.
		data.userTags.get(data.addUser("no-codes@example.com", "无码", "123456")).add(1L);
		InvitationCodeActivity screen = open("no-codes@example.com", "123456");
		TestBackend.until(() -> screen.findViewById(R.id.invitation_code_no_data).getVisibility() == View.VISIBLE);
	}
}
