/*
 * Drives the user info edit screen for a new account made by People.newUser and signed in. Rows of
 * the base and extended lists open a choice dialog, a date or year picker, or the sign editor.
 * Each change is checked in CurrentUser, in the row text and in the backend's user record. The
 * last test makes a second change while the first is still saving and checks that both are stored.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Window;
import android.widget.ListView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.component.categorylist.TwoTextItem;
import com.zaldara.gundam.dialog.YearPickerDialog;
import com.zaldara.gundam.view.MTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class EditUserInfoActivityTest {

	private final Data data = TestBackend.BACKEND.data;
	/**
	 * Set by open, which each test calls first.
	 */
	private EditUserInfoActivity edit;

	/** Signs a new account in and opens its edit screen; returns the account's id. */
	private long open(String name) throws Exception {
		long id = People.newUser(name);
		Screens.signIn(name + "@example.com", "123456");
		// Started directly, once the user is signed in.
		edit = Screens.start(EditUserInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditUserInfoActivity.class));
		return id;
	}

	private void clickRow(int list, int position) {
		((ListView) edit.findViewById(list)).performItemClick(null, position, 0);
	}

	private String row(int list, int position) {
		return ((TwoTextItem) ((ListView) edit.findViewById(list)).getAdapter().getItem(position)).getText();
	}

	private static String day(long millis) {
		// Formats the millis as a date in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(millis);
	}

	@Test
	public void sexBirthdayAndYearStartedAreSavedOneAfterAnother() throws Exception {
		long me = open("编辑者");
		clickRow(R.id.base_user_info_list, 1);
		// Choice 1 is 女, stored as sex 2; choice 0 in the last test is stored as 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestBackend.until(() -> Integer.valueOf(2).equals(CurrentUser.getCurrentUser().getSex()));
		assertEquals(2, data.users.get(me).getInt("sex"));
		assertEquals("女", row(R.id.base_user_info_list, 1));

		clickRow(R.id.extend_user_info_list, 0);
		DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Months are zero-based, so 11 is December and the date reads 1999-12-24.
		date.updateDate(1999, 11, 24);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.until(() -> CurrentUser.getCurrentUser().getBirthday() != null);
		assertEquals("1999-12-24", row(R.id.extend_user_info_list, 0));
		assertEquals("1999-12-24", day(data.users.get(me).getLong("birthday")));

		clickRow(R.id.extend_user_info_list, 1);
		YearPickerDialog year = (YearPickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Only the year counts: the row shows 2003 and the server holds January 1 of that year.
		year.updateDate(2003, 0, 1);
		year.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.until(() -> CurrentUser.getCurrentUser().getCartoonday() != null);
		assertEquals("2003", row(R.id.extend_user_info_list, 1));
		assertEquals("2003-01-01", day(data.users.get(me).getLong("cartoonday")));
	}

	@Test
	public void nicknameCannotBeChanged() throws Exception {
		open("改昵称");
		clickRow(R.id.base_user_info_list, 0);
		assertEquals("暂不支持修改", ShadowToast.getTextOfLatestToast());
		assertEquals("改昵称", row(R.id.base_user_info_list, 0));
	}

	@Test
	public void signIsEditedOnItsOwnScreenAndShownBack() throws Exception {
		long me = open("写签名");
		clickRow(R.id.base_user_info_list, 2);
		Intent intent = shadowOf(edit).peekNextStartedActivity();
		EditSignActivity sign = Screens.next(edit);
		MTextView text = (MTextView) sign.findViewById(R.id.edit_text_introduce);
		shadowOf(sign).setCurrentFocus(sign.findViewById(R.id.text));
		// The leading and trailing spaces and the inner newline are dropped before saving, which
		// gives the text checked below.
		text.setText("  一起去看星星\n吧 ");
		// Fires the options menu item with id 0, the save action.
		sign.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 0, 0);
		TestBackend.until(sign::isFinishing);
		assertEquals("一起去看星星吧", data.users.get(me).getString("sign"));
		assertEquals(1, shadowOf(sign).getResultCode());

		// The edit screen refreshes the row when it gets the sign screen's result, code 1.
		shadowOf(edit).receiveResult(intent, 1, null);
		assertEquals("一起去看星星吧", row(R.id.base_user_info_list, 2));
	}

	@Test
	public void avatarIsPickedCroppedAndUploaded() throws Exception {
		long me = open("新头像");
		edit.findViewById(R.id.avatar_info).performClick();
		People.pickAvatar(edit);
		TestBackend.until(() -> data.users.get(me).optString("userIcon").equals(CurrentUser.getCurrentUser().getUserIcon()));
		assertTrue(data.images.containsKey(CurrentUser.getCurrentUser().getUserIcon()));
	}

	@Test
	public void aChangeMadeWhileAnotherIsSavedIsSavedAfterIt() throws Exception {
		long me = open("连改");
		clickRow(R.id.base_user_info_list, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		clickRow(R.id.extend_user_info_list, 1);
		YearPickerDialog year = (YearPickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		year.updateDate(2010, 0, 1);
		// picked at once, while the sex is still being saved
		year.onClick(year, DialogInterface.BUTTON_POSITIVE);
		TestBackend.until(() -> CurrentUser.getCurrentUser().getCartoonday() != null);
		// The sex chosen first must survive the later year save, both locally and on the server.
		assertEquals(1, CurrentUser.getCurrentUser().getSex().intValue());
		assertEquals(1, data.users.get(me).getInt("sex"));
		assertEquals("2010-01-01", day(data.users.get(me).getLong("cartoonday")));
	}
}
