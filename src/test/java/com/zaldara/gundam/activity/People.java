package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.domain.User;

import org.json.JSONException;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import backend.Data;

/** What the people tests share: new accounts, toasts, user list rows and the avatar pick. */
final class People {

	static final Data DATA = TestBackend.BACKEND.data;

	/** A new account named name@example.com (password 123456) with a tag, so that its login leads to Main. */
	static long newUser(String name) throws JSONException {
		long id = DATA.addUser(name + "@example.com", name, "123456");
		DATA.userTags.get(id).add(1L);
		return id;
	}

	static void toast(String expected) {
		TestBackend.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Opens a list of users from the More tab of the main screen (followers or following), lets its
	 * delayed first load run and waits until it shows the expected nicknames.
	 */
	static ListView openList(MainActivity main, int link, int list, String expected) {
		main.findViewById(R.id.tabMore).performClick();
		main.findViewById(link).performClick();
		Activity screen = Screens.next(main);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ListView rows = ((PullToRefreshListView) screen.findViewById(list)).getRefreshableView();
		TestBackend.until(() -> names(rows).equals(expected));
		return rows;
	}

	/** The nicknames of the users a list shows, in order. */
	static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof User) {
				names.append(names.length() == 0 ? "" : ",").append(((User) adapter.getItem(i)).getNickName());
			}
		}
		return names.toString();
	}

	/** The row a list shows for the user with this nickname, as the list draws it. */
	static View row(ListView list, String nickName) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof User && nickName.equals(((User) adapter.getItem(i)).getNickName())) {
				return adapter.getView(i, null, list);
			}
		}
		throw new AssertionError(nickName + " not in " + names(list));
	}

	/**
	 * Answers the album and crop screens that a click on an avatar starts (request codes 1 and 2)
	 * with a picked photo and its crop, as those screens return them.
	 */
	static void pickAvatar(Activity activity) {
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("photos", new ArrayList<>(Arrays.asList("/sdcard/a.jpg"))));
		Intent cut = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageCutActivity.class.getName(), cut.getComponent().getClassName());
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(activity).receiveResult(cut, Activity.RESULT_OK, new Intent().putExtra("data", jpeg.toByteArray()));
	}
}
