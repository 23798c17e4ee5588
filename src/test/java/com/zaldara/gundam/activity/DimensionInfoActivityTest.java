/*
 * Drives the dimension info screen, opened through Dimensions.open, for joining, posting, sharing,
 * the settings menu and the icon. It uses seeded data: fan is a member of 机战同好会 and the owner of
 * 热血研究所, where a join becomes a request to the owner. Waits poll the screen, its progress dialog
 * or DimensionMap until the backend's reply lands. pickAndCropAPicture answers the album and then
 * the crop that follows it, and the settings tests reuse it.
 */
package com.zaldara.gundam.activity;

import static com.zaldara.gundam.activity.Dimensions.DATA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.business.DimensionMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DimensionInfoActivityTest {

	@Test
	public void showsTheDimensionWithItsPosts() throws Exception {
		Dimensions.post("机战同好会", Dimensions.user("pilot@example.com"), "今晚一起看机战");
		DimensionInfoActivity info = Dimensions.open(Dimensions.signInNew("reader@example.com", 1), "机战同好会");
		String shown = Screens.describe(info);
		// The description of everything shown is the failure message, so a miss shows what was
		// drawn.
		assertTrue(shown, shown.contains("机战同好会") && shown.contains("驾驶员") && shown.contains("今晚一起看机战"));
	}

	@Test
	public void joinMakesTheUserAMember() throws Exception {
		final DimensionInfoActivity info = Dimensions.open(Dimensions.signInNew("joiner@example.com", 1), "机战同好会");
		// The post button stays hidden until the user is a member.
		assertEquals(View.GONE, info.findViewById(R.id.add_post).getVisibility());
		info.findViewById(R.id.join).performClick();
		TestBackend.until(() -> info.findViewById(R.id.add_post).getVisibility() == View.VISIBLE);
		assertTrue(ShadowToast.showedToast("加入成功"));
		assertTrue(Dimensions.member("机战同好会", Dimensions.user("joiner@example.com")));
		assertEquals(View.GONE, info.findViewById(R.id.join).getVisibility());
	}

	@Test
	public void joiningADimensionUnderReviewAsksItsOwner() throws Exception {
		DimensionInfoActivity info = Dimensions.open(Dimensions.signInNew("asker@example.com", 1), "热血研究所");
		info.findViewById(R.id.join).performClick();
		// The join shows a progress dialog, and its closing marks the reply as handled.
		TestBackend.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// the screen's own words for a success that brings no dimension
		assertTrue(ShadowToast.showedToast("加入成功"));
		JSONObject notice = DATA.notices.get(Dimensions.user("fan@example.com")).get(0);
		// Type 6 is the notice the owner receives, aimed at the dimension.
		assertEquals(6, notice.getInt("type"));
		assertEquals(Dimensions.id("热血研究所"), notice.getLong("targetId"));
		assertFalse(Dimensions.member("热血研究所", Dimensions.user("asker@example.com")));
		// The join button stays, because the user is not a member yet.
		assertEquals(View.VISIBLE, info.findViewById(R.id.join).getVisibility());

		// a repeat is answered -20032: no toast, and still one request
		info.findViewById(R.id.join).performClick();
		TestBackend.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The toast count covers the whole test, so 1 means the repeat added none.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(1, DATA.notices.get(Dimensions.user("fan@example.com")).size());
	}

	@Test
	public void postHereOpensAddPostInThisDimension() throws Exception {
		DimensionInfoActivity info = Dimensions.open(Screens.signIn("fan@example.com", "123456"), "机战同好会");
		info.findViewById(R.id.add_post).performClick();
		// peek leaves the intent in place for Screens.next to start.
		assertEquals(Dimensions.id("机战同好会"), shadowOf(info).peekNextStartedActivity().getLongExtra(AddPostActivity.INTENT_KEY_DEMENSION, 0));
		AddPostActivity add = Screens.next(info);
		assertEquals("机战同好会", ((TextView) add.findViewById(R.id.post_range)).getText().toString());
	}

	@Test
	public void shareRunsForTheOpenDimension() throws Exception {
		// The share service is a stand-in that shows nothing: the share must run from the dimension the screen holds.
		DimensionInfoActivity info = Dimensions.open(Dimensions.signInNew("sharer@example.com", 1), "机战同好会");
		// There is no assertion: the test passes as long as the tap does not throw.
		info.findViewById(R.id.share).performClick();
	}

	@Test
	public void onlyMembersGetTheSettings() throws Exception {
		DimensionInfoActivity info = Dimensions.open(Dimensions.signInNew("visitor@example.com", 1), "机战同好会");
		RoboMenu menu = new RoboMenu(info);
		// Builds the menu into a RoboMenu so that the settings item's visibility can be read.
		info.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.action_setting).isVisible());

		info = Dimensions.open(Screens.signIn("fan@example.com", "123456"), "机战同好会");
		menu = new RoboMenu(info);
		info.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.action_setting).isVisible());
		((RoboMenuItem) menu.findItem(R.id.action_setting)).click();
		assertEquals(DimensionSettingActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlyTheOwnerChangesTheIcon() throws Exception {
		DimensionInfoActivity info = Dimensions.open(Screens.signIn("fan@example.com", "123456"), "机战同好会");
		info.findViewById(R.id.dimension_avatar).performClick();
		// fan is a member here but not the owner, so the tap starts nothing.
		assertNull(shadowOf(info).getNextStartedActivity());

		info = Dimensions.open(Screens.signIn("fan@example.com", "123456"), "热血研究所");
		final long id = Dimensions.id("热血研究所");
		info.findViewById(R.id.dimension_avatar).performClick();
		// The owner's tap opens the album, which is answered here.
		pickAndCropAPicture(info);
		TestBackend.until(() -> DimensionMap.getDimension(id).getIcon() != null);
		// The cached dimension must hold the icon key the server stored.
		assertEquals(Dimensions.dimension("热血研究所").getString("icon"), DimensionMap.getDimension(id).getIcon());
	}

	/** Answers the album the screen opened with a picture, and the crop it then opens with the picture's bytes. */
	static void pickAndCropAPicture(Activity activity) {
		// Takes, and so removes, the started album intent, so the next call returns the crop.
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("photos", new ArrayList<>(Arrays.asList("/sdcard/icon.png"))));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageCutActivity.class.getName(), crop.getComponent().getClassName());
		ByteArrayOutputStream picture = new ByteArrayOutputStream();
		// An 8 by 8 bitmap encoded as PNG gives valid image bytes for the data extra.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture.toByteArray()));
	}
}
