/*
 * Checks that the nudgers screen lists the users stored in a post's nudgerIds, in that order, once
 * loading ends. The viewer is a new tagged account, and the screen is started directly with the
 * post id as its extra.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class NudgersActivityTest {

	@Test
	public void listsWhoNudgedThePost() throws Exception {
		Data data = TestBackend.BACKEND.data;
		long me = data.addUser("viewer@example.com", "看客", "123456");
		data.userTags.get(me).add(1L);
		long pilot = data.userByField("email", "pilot@example.com").getLong("userId");
		long fan = data.userByField("email", "fan@example.com").getLong("userId");
		JSONObject ult = data.addPost(pilot, "大招", "", 0, null, 1);
		// Fan then me is the order the adapter must show.
		ult.put("nudgerIds", new JSONArray().put(fan).put(me));
		Screens.signIn("viewer@example.com", "123456");

		// As StartActivityManager.startNudgersActivity starts it.
		NudgersActivity screen = Screens.start(NudgersActivity.class, new Intent().putExtra("postId", ult.getLong("postId")));
		TestBackend.until(() -> screen.adapter.getCount() == 2);
		// Once the two rows have arrived, the loading bar is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.loading_bar).getVisibility());
		assertEquals(data.users.get(fan).getString("nickName"), screen.adapter.getItem(0).getNickName());
		assertEquals("看客", screen.adapter.getItem(1).getNickName());
	}
}
