/*
 * Checks that Json2BeanUtil turns server JSON into User and Heartbeat objects. The user test
 * parses one full record, then copies of it with a single field removed, to show which fields are
 * optional and which are required. The heartbeat test parses a record with a nested strength
 * object.
 */
package com.zaldara.gundam.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldara.gundam.domain.Heartbeat;
import com.zaldara.gundam.domain.User;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's user and heartbeat shapes, as the app reads them into its domain classes. */
@RunWith(RobolectricTestRunner.class)
public class Json2BeanUtilTest {

	/**
	 * Uses the lenient syntax org.json accepts (bare keys, single-quoted strings); each variant
	 * below is a fresh copy with exactly one field removed.
	 */
	private static final String USER = "{userId:5,email:'a@b.cn',emailStatus:1,followersCount:2,followingCount:3,"
			+ "nickName:'初号机',level:4,postsCount:6,sex:1,userLevel:{level:4,name:'Lv4'},synchronizationRate:0.5}";

	@Test
	public void readsAUserAndRefusesOneWithoutItsRequiredFields() throws Exception {
		User user = Json2BeanUtil.getUser(new JSONObject(USER));
		assertEquals("初号机", user.getNickName());
		assertEquals(2L, (long) user.getFollowersCount());
		assertEquals(4, (int) user.getUserLevel().getLevel());
		// The server's synchronizationRate ends up in likeRate; a delta of 0 works because 0.5 is
		// exactly representable as a float.
		assertEquals(0.5f, user.getLikeRate(), 0f);
		JSONObject noRate = new JSONObject(USER);
		noRate.remove("synchronizationRate");
		// Without synchronizationRate the user still parses and likeRate becomes NaN, so that
		// field is optional.
		assertTrue(Float.isNaN(Json2BeanUtil.getUser(noRate).getLikeRate()));
		JSONObject noName = new JSONObject(USER);
		noName.remove("nickName");
		// nickName is required: getUser must throw JSONException, and reaching fail() means it did
		// not.
		try {
			Json2BeanUtil.getUser(noName);
			fail();
		} catch (JSONException expected) {
		}
	}

	@Test
	public void readsAHeartbeat() throws Exception {
		// growthStrength arrives as a string and notices as an empty array; the parse must accept
		// both, though neither is asserted below.
		Heartbeat heartbeat = Json2BeanUtil.getHeartbeat(new JSONObject("{newPostCount:3,newFollowersCount:1,lastPostId:9,"
				+ "userStrength:{strength:4,maxStrength:10,growthStrength:'0.5'},notices:[],dailyTaskDoneCount:2}"));
		assertEquals(3, heartbeat.getNewPostCount());
		assertEquals(9L, heartbeat.getLastPostId());
		assertEquals(10L, heartbeat.getUserStrength().getMaxStrength());
		assertEquals(2, heartbeat.getDailyTaskDoneCount());
	}
}
