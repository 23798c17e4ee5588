// Part of the server stand-in (stubs/backend): the app's server cannot be had, so this answers its calls on this machine.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The calls of people (E): a user's profile, its edits and avatar, follows and the blacklist.
 * Follow lists answer users in the shape Json2BeanUtil.getUser reads, each with the businessId of
 * its follow (newest first; maxId pages to older follows).
 */
class UserCalls {

	/** The code whose message UserDetailActivity shows when a follow is refused. */
	static final int FOLLOW_REFUSED = -21000;

	static void register(Backend backend) {
		Data data = backend.data;

		backend.on("user/detail/get", req -> {
			long targetId = target(data, req, "targetUserId");
			JSONObject post = null;
			for (JSONObject candidate : data.posts.values()) {
				if (candidate.optLong("userId") == targetId && candidate.optInt("yn", 1) == 1
						&& (post == null || candidate.getLong("postId") > post.getLong("postId"))) {
					post = candidate;
				}
			}
			JSONArray productions = new JSONArray();
			for (Map.Entry<Long, JSONObject> standing : data.standings.getOrDefault(targetId, Collections.<Long, JSONObject>emptyMap()).entrySet()) {
				JSONObject production = data.productions.get(standing.getKey());
				if (production != null) {
					productions.put(ProductionCalls.view(data, standing.getKey(), targetId));
				}
			}
			JSONArray dimensions = DimensionCalls.joined(data, targetId, req.userId);
			JSONArray tags = tags(data, targetId);
			StringBuilder description = new StringBuilder();
			for (int i = 0; i < tags.length() && i < 2; i++) {
				description.append(i == 0 ? "偏爱" : "、").append(tags.getJSONObject(i).getString("name"));
			}
			return new JSONObject().put("user", data.userJson(targetId, req.userId).put("dimensionsCount", dimensions.length()))
					.put("dimensions", dimensions)
					.putOpt("post", post == null ? null : data.postJson(post.getLong("postId"), req.userId))
					.put("productions", productions)
					.put("tags", tags)
					.put("myselfTags", tags(data, req.userId))
					.put("userStrength", data.strength(targetId))
					.put("interestDescription", description.toString());
		});

		backend.on("user/update", req -> {
			JSONObject user = req.user;
			String sign = req.opt("sign");
			if (sign != null) {
				user.put("sign", sign);
			}
			if (req.opt("sex") != null) {
				long sex = req.num("sex");
				if (sex < 0 || sex > 2) {
					throw new Backend.Failure(-10001, "参数有误 sex");
				}
				user.put("sex", sex);
			}
			if (req.opt("birthday") != null) {
				user.put("birthday", req.num("birthday"));
			}
			if (req.opt("cartoonday") != null) {
				user.put("cartoonday", req.num("cartoonday"));
			}
			return null;
		});

		backend.on("avatar/upload", req -> {
			String key = data.store(ImageCalls.file(req));
			req.user.put("userIcon", key);
			return key;
		});

		backend.on("following/add", req -> {
			long targetId = target(data, req, "followingId");
			if (targetId == req.userId) {
				throw new Backend.Failure(FOLLOW_REFUSED, "不能关注自己");
			}
			if (data.blacklisted(targetId, req.userId)) {
				throw new Backend.Failure(FOLLOW_REFUSED, "对方已将你加入黑名单，无法关注");
			}
			if (data.blacklisted(req.userId, targetId)) {
				throw new Backend.Failure(FOLLOW_REFUSED, "请先将对方移出黑名单");
			}
			if (!data.following.get(req.userId).containsKey(targetId)) {
				data.follow(req.userId, targetId);
				data.addNotice(targetId, req.userId, Data.NOTICE_FOLLOW, req.userId, "关注了你", null, null);
			}
			return null;
		});

		backend.on("following/delete", req -> {
			data.following.get(req.userId).remove(target(data, req, "followingId"));
			return null;
		});

		backend.on("following/get", req -> {
			long targetId = target(data, req, "targetUserId");
			Map<Long, Long> follows = new TreeMap<>();
			for (Map.Entry<Long, Long> follow : data.following.get(targetId).entrySet()) {
				follows.put(follow.getValue(), follow.getKey());
			}
			return page(data, req, follows);
		});

		backend.on("followers/get", req -> page(data, req, data.followersOf(target(data, req, "targetUserId"))));

		backend.on("blacklist/add", req -> {
			long targetId = target(data, req, "targetId");
			if (targetId == req.userId) {
				throw new Backend.Failure(-10001, "不能拉黑自己");
			}
			data.blacklists.computeIfAbsent(req.userId, id -> ConcurrentHashMap.<Long>newKeySet()).add(targetId);
			data.following.get(req.userId).remove(targetId);
			data.following.get(targetId).remove(req.userId);
			return null;
		});

		backend.on("blacklist/del", req -> {
			Set<Long> list = data.blacklists.get(req.userId);
			if (list != null) {
				list.remove(target(data, req, "targetId"));
			}
			return null;
		});
	}

	/** The user named by the field; an unknown one is refused. */
	private static long target(Data data, Backend.Req req, String field) throws Backend.Failure {
		long id = req.num(field);
		if (!data.users.containsKey(id)) {
			throw new Backend.Failure(-20001, "用户不存在");
		}
		return id;
	}

	/** The users of a follow list by business id, newest first, below maxId, at most size of them. */
	private static JSONArray page(Data data, Backend.Req req, Map<Long, Long> byBusinessId) throws Exception {
		long maxId = req.num("maxId", Long.MAX_VALUE);
		long size = req.num("size", 15);
		List<Long> businessIds = new ArrayList<>(byBusinessId.keySet());
		Collections.sort(businessIds, Collections.reverseOrder());
		JSONArray users = new JSONArray();
		for (long businessId : businessIds) {
			if (businessId < maxId && users.length() < size) {
				users.put(data.userJson(byBusinessId.get(businessId), req.userId).put("businessId", businessId));
			}
		}
		return users;
	}

	/** A user's interest tags as the app's InterestTag reads them, heaviest first. */
	private static JSONArray tags(Data data, long userId) throws JSONException {
		List<JSONObject> tags = new ArrayList<>();
		JSONArray all = data.seed.getJSONArray("tags");
		for (int i = 0; i < all.length(); i++) {
			if (data.userTags.get(userId).contains(all.getJSONObject(i).getLong("id"))) {
				tags.add(all.getJSONObject(i));
			}
		}
		tags.sort((a, b) -> b.optInt("weight") - a.optInt("weight"));
		return Backend.array(tags);
	}
}
