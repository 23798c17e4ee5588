/*
 * A new account with no tags signs in and lands on the tag screen. There it must pick five to nine
 * tags before it reaches the main screen. The test shows 8 hot tags and then all 12. It submits
 * four tags and is refused, adds a fifth and is let through. Finally it checks the tag ids stored
 * for the user.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TreeSet;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class SelectTagsActivityTest {

	@Test
	public void aNewAccountPicksFiveToNineTagsThenReachesMain() throws Exception {
		Data data = TestBackend.BACKEND.data;
		// The user is added with no tags, which is what sends sign-in to SelectTagsActivity rather
		// than the main screen.
		long user = data.addUser("tagless@example.com", "无标签", "123456");
		LoginActivity login = Screens.start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.login_account)).setText("tagless@example.com");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		// Sign-in answers later, so the test waits until an activity start is queued before taking
		// it with Screens.next.
		TestBackend.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		SelectTagsActivity select = Screens.next(login);

		GridView grid = (GridView) select.findViewById(R.id.hot_tag_grid);
		TestBackend.until(() -> grid.getAdapter().getCount() > 0);
		assertEquals(8, grid.getAdapter().getCount());
		select.findViewById(R.id.all_tag_text).performClick();
		assertEquals(12, grid.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			// A null view is passed, so selection must come from the position alone; positions 0
			// to 3 give four tags.
			grid.performItemClick(null, i, 0);
		}
		select.findViewById(R.id.submit).performClick();
		// Four tags are below five, so the submit is refused with a toast.
		assertEquals("请选择5-9个兴趣标签哦", ShadowToast.getTextOfLatestToast());

		grid.performItemClick(null, 11, 0);
		select.findViewById(R.id.submit).performClick();
		TestBackend.until(() -> shadowOf(select).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class, Screens.next(select).getClass());
		// Positions 0, 1, 2, 3 and 11 were picked and ids 1, 2, 3, 4 and 12 were stored, so in
		// this data position i stands for tag id i + 1.
		assertEquals(new TreeSet<>(Arrays.asList(1L, 2L, 3L, 4L, 12L)), data.userTags.get(user));
	}
}
