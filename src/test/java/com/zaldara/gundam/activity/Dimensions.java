package com.zaldara.gundam.activity;

import android.app.Activity;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Data;

/** What the dimension tests share: server-side arrangements (seed.json holds the dimensions) and opening a dimension. */
public final class Dimensions {

	public static final Data DATA = TestBackend.BACKEND.data;

	/** Signs in a new user of the given level, with a tag so that login goes to Main. */
	public static MainActivity signInNew(String email, int level) throws JSONException {
		long id = DATA.addUser(email, email.substring(0, email.indexOf('@')), "123456");
		DATA.userTags.get(id).add(1L);
		DATA.users.get(id).put("level", level);
		return Screens.signIn(email, "123456");
	}

	public static long user(String email) throws JSONException {
		return DATA.userByField("email", email).getLong("userId");
	}

	/** The server's record of the dimension with this name, or null. */
	public static JSONObject dimension(String name) {
		for (JSONObject dimension : DATA.dimensions.values()) {
			if (dimension.optString("name").equals(name)) {
				return dimension;
			}
		}
		return null;
	}

	public static long id(String name) throws JSONException {
		return dimension(name).getLong("dimensionId");
	}

	public static boolean member(String name, long userId) throws JSONException {
		JSONArray members = dimension(name).getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (members.getLong(i) == userId) {
				return true;
			}
		}
		return false;
	}

	/** A dimension that only its owner has joined, as dimension/add stores it. */
	public static long create(String name, long ownerId, int joinType) throws JSONException {
		long id = DATA.nextId();
		DATA.dimensions.put(id, new JSONObject().put("dimensionId", id).put("name", name).put("description", "")
				.put("userId", ownerId).put("joinType", joinType).put("members", new JSONArray().put(ownerId)));
		return id;
	}

	/** Makes the user a member on the server. */
	public static void join(String name, long userId) throws JSONException {
		dimension(name).getJSONArray("members").put(userId);
	}

	/** A post in the dimension, as post/add stores it. */
	public static void post(String name, long userId, String text) throws JSONException {
		DATA.addPost(userId, text, "", id(name), null, 0);
	}

	/** Opens the dimension through its starter and waits for its first load. */
	public static DimensionInfoActivity open(Activity from, String name) throws JSONException {
		StartActivityManager.startDimensionInfoActivity(from, id(name));
		final DimensionInfoActivity info = Screens.next(from);
		TestBackend.until(() -> info.findViewById(R.id.loading_bar) == null);
		return info;
	}
}
