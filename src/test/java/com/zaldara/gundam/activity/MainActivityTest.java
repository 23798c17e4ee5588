package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;
import com.zaldara.gundam.view.NumberNotifyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Data;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void heartbeatReachesTheStandInAndMainShowsTheNewFollower() throws Exception {
		Data data = TestBackend.BACKEND.data;
		long user = data.addUser("beat@example.com", "心跳", "123456");
		data.userTags.get(user).add(1L);
		data.follow(data.userByField("email", "pilot@example.com").getLong("userId"), user);

		MainActivity main = Screens.signIn("beat@example.com", "123456");
		final NumberNotifyView more = (NumberNotifyView) main.findViewById(R.id.tab_more_notify);
		TestBackend.until(() -> more.getNum() == 1);
	}
}
