/*
 * Drives the dimension settings screen, reached through the settings menu item of the info screen.
 * settings opens it, row taps a settings row and returns the screen that tap starts, and confirm
 * and confirmEnabled work the menu item with id 0 on the edit screens. The tests cover leaving,
 * the owner being unable to leave, the member list, renaming, editing the description and changing
 * the icon, where only the owner gets into the editors. Each edit is checked both on the server
 * record and in DimensionMap.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.business.DimensionMap;
import com.zaldara.gundam.view.MTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DimensionSettingActivityTest {

	/** Rows of the settings list, in the order the screen builds them. */
	private static final int NAME_ROW = 0, MEMBERS_ROW = 1, DESCRIPTION_ROW = 2;

	/** Opens the dimension and its settings through the settings menu item of a member. */
	private static DimensionSettingActivity settings(Activity main, String name) throws Exception {
		DimensionInfoActivity info = Dimensions.open(main, name);
		RoboMenu menu = new RoboMenu(info);
		// The settings item is visible only to members, so the account must already have joined.
		info.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.findItem(R.id.action_setting)).click();
		return Screens.next(info);
	}

	private static <T extends Activity> T row(DimensionSettingActivity settings, int row) {
		shadowOf((ListView) settings.findViewById(R.id.dimension_setting_list)).performItemClick(row);
		// The return type is inferred from the assignment, so a different screen fails there with
		// a cast error.
		return Screens.next(settings);
	}

	/** Taps the confirm item that an edit screen puts in its menu. */
	private static void confirm(Activity edit) {
		// Fires the menu item with id 0; the second 0 is the flags argument.
		shadowOf(edit).getOptionsMenu().performIdentifierAction(0, 0);
	}

	private static boolean confirmEnabled(Activity edit) {
		return shadowOf(edit).getOptionsMenu().findItem(0).isEnabled();
	}

	@Test
	public void memberLeavesTheDimension() throws Exception {
		// A new account is added and joined to 机战同好会 on the server before it signs in.
		Dimensions.join("机战同好会", Dimensions.DATA.addUser("leaver@example.com", "leaver", "123456"));
		Dimensions.DATA.userTags.get(Dimensions.user("leaver@example.com")).add(1L);
		DimensionSettingActivity settings = settings(Screens.signIn("leaver@example.com", "123456"), "机战同好会");
		settings.findViewById(R.id.leave_dimension).performClick();
		// The screen closes itself once the leave is done.
		TestBackend.until(settings::isFinishing);
		assertEquals("离开次元成功", ShadowToast.getTextOfLatestToast());
		assertFalse(Dimensions.member("机战同好会", Dimensions.user("leaver@example.com")));
	}

	@Test
	public void theOwnerCannotLeave() throws Exception {
		DimensionSettingActivity settings = settings(Screens.signIn("fan@example.com", "123456"), "热血研究所");
		assertEquals(View.GONE, settings.findViewById(R.id.leave_dimension).getVisibility());
	}

	@Test
	public void membersRowListsTheMembers() throws Exception {
		DimensionSettingActivity settings = settings(Screens.signIn("fan@example.com", "123456"), "机战同好会");
		final DimensionUserActivity users = row(settings, MEMBERS_ROW);
		// The seeded dimension has two members, the two names checked below.
		TestBackend.untilLater(() -> ((ListView) users.findViewById(R.id.user_data_list)).getAdapter().getCount() == 2);
		String shown = Screens.describe(users);
		assertTrue(shown, shown.contains("驾驶员") && shown.contains("初号机"));
	}

	@Test
	public void ownerEditsTheDescription() throws Exception {
		DimensionSettingActivity settings = settings(Screens.signIn("fan@example.com", "123456"), "热血研究所");
		final EditDimensionDescriptionActivity edit = row(settings, DESCRIPTION_ROW);
		// The user taps the text box (Robolectric's activity reports focus only when told).
		shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.text));
		((MTextView) edit.findViewById(R.id.edit_text)).setText("只聊热血番");
		confirm(edit);
		TestBackend.until(edit::isFinishing);
		// The new text must reach both the server record and the cached dimension.
		assertEquals("只聊热血番", Dimensions.dimension("热血研究所").getString("description"));
		assertEquals("只聊热血番", DimensionMap.getDimension(Dimensions.id("热血研究所")).getDescription());
	}

	@Test
	public void ownerRenamesTheDimensionWithAValidName() throws Exception {
		MainActivity main = Dimensions.signInNew("renamer@example.com", 1);
		// The user owns a new dimension with join type 1, so the owner-only name editor opens.
		long id = Dimensions.create("改名前次元", Dimensions.user("renamer@example.com"), 1);
		DimensionSettingActivity settings = settings(main, "改名前次元");
		final EditDimensionNameActivity edit = row(settings, NAME_ROW);
		EditText name = (EditText) edit.findViewById(R.id.edit_name);
		name.setText("改");
		// A one-character name keeps confirm disabled; the five-character name enables it.
		assertFalse(confirmEnabled(edit));
		name.setText("改名后次元");
		assertTrue(confirmEnabled(edit));
		confirm(edit);
		TestBackend.until(edit::isFinishing);
		assertEquals("改名后次元", Dimensions.DATA.dimensions.get(id).getString("name"));
		assertEquals("改名后次元", DimensionMap.getDimension(id).getName());
	}

	@Test
	public void onlyTheOwnerOpensTheNameAndDescriptionEditors() throws Exception {
		DimensionSettingActivity settings = settings(Screens.signIn("fan@example.com", "123456"), "机战同好会");
		ListView list = (ListView) settings.findViewById(R.id.dimension_setting_list);
		// A member's taps on the owner-only rows start nothing.
		shadowOf(list).performItemClick(NAME_ROW);
		shadowOf(list).performItemClick(DESCRIPTION_ROW);
		assertNull(shadowOf(settings).getNextStartedActivity());
		// The icon row is for the owner only as well.
		settings.findViewById(R.id.avatar_info).performClick();
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void ownerChangesTheIcon() throws Exception {
		DimensionSettingActivity settings = settings(Screens.signIn("fan@example.com", "123456"), "热血研究所");
		final long id = Dimensions.id("热血研究所");
		settings.findViewById(R.id.avatar_info).performClick();
		DimensionInfoActivityTest.pickAndCropAPicture(settings);
		// The icon shows up in DimensionMap once the upload is answered.
		TestBackend.until(() -> DimensionMap.getDimension(id).getIcon() != null);
		assertEquals(Dimensions.DATA.dimensions.get(id).getString("icon"), DimensionMap.getDimension(id).getIcon());
	}
}
