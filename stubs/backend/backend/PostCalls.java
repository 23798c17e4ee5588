// Part of the server stand-in (stubs/backend): the app's server cannot be had, so this answers its calls on this machine.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The calls of home, feed and posting (B): the timeline (the user's and the followed users'
 * posts), a user's posts, the "look" posts of everyone, hot posts, post/add, user/query, and the
 * heartbeat's new posts, ult posts and barrage.
 */
class PostCalls {

	/** Posts in a page, as Timeline asks for them. */
	static final int PAGE = 15;
	/** Time between two ult posts of one user (CurrentUser's default too). */
	static final long ULT_COOL_DOWN = 1000L * 60 * 60 * 24 * 3;

	static void register(Backend backend) {
		Data data = backend.data;

		// minPostId and maxPostId bound the ids from both sides (0 or missing: no bound); newest first.
		backend.on("post/index/get", req -> {
			long viewer = req.userId;
			return data.postList(page(data, p -> isInTimeline(data, p, viewer), req.num("minPostId", 0), req.num("maxPostId", 0), (int) req.num("size", PAGE)), viewer);
		});

		// A user's own posts; the first page is page 1, later pages go below maxPostId. The owner is
		// among the users even without posts, for UserInfoActivity's header.
		backend.on("post/home/get", req -> {
			long owner = req.num("homeUserId", req.userId);
			JSONObject list = data.postList(page(data, p -> p.optLong("userId") == owner, req.num("minPostId", 0), req.num("maxPostId", 0), (int) req.num("size", PAGE)), req.userId);
			return list.put("users", list.getJSONArray("users").put(data.userJson(owner, req.userId)));
		});

		// Everyone's public posts, newest first; timestamp 0 asks for the newest, else those made before it.
		backend.on("post/look/get/time", req -> {
			long before = req.num("timestamp", 0);
			List<Long> ids = page(data, p -> p.optLong("dimensionId") == 0 && (before == 0 || p.optLong("created") < before), 0, 0, PAGE);
			JSONObject answer = data.postList(ids, req.userId);
			return answer.put("timestamp", ids.isEmpty() ? before : data.posts.get(ids.get(ids.size() - 1)).optLong("created"));
		});

		// The posts with the most burns, comments and reposts.
		backend.on("hot/post/get", req -> {
			List<JSONObject> posts = new ArrayList<>();
			for (JSONObject post : data.posts.values()) {
				if (post.optInt("yn", 1) == 1 && post.optLong("dimensionId") == 0) {
					posts.add(post);
				}
			}
			posts.sort((a, b) -> Long.compare(heat(b), heat(a)) != 0 ? Long.compare(heat(b), heat(a)) : Long.compare(b.optLong("postId"), a.optLong("postId")));
			List<Long> ids = new ArrayList<>();
			for (int i = 0; i < posts.size() && i < PAGE; i++) {
				ids.add(posts.get(i).optLong("postId"));
			}
			return data.postList(ids, req.userId);
		});

		// picUrls holds the keys image/upload gave, comma separated.
		backend.on("post/add", req -> {
			String text = req.str("text");
			if (text.trim().isEmpty()) {
				throw new Backend.Failure(-20018, "内容不可为空");
			}
			Long repostId = req.opt("repostId") == null ? null : req.num("repostId");
			if (repostId != null && (!data.posts.containsKey(repostId) || data.posts.get(repostId).optInt("yn", 1) != 1)) {
				throw new Backend.Failure(-20019, "原贴已被删除");
			}
			String picUrls = req.opt("picUrls");
			for (String key : picUrls == null || picUrls.isEmpty() ? new String[0] : picUrls.split(",")) {
				if (!data.images.containsKey(key)) {
					throw new Backend.Failure(-10001, "图片不存在");
				}
			}
			int skill = (int) req.num("initiativeSkillType", 0);
			if (skill == 1 && System.currentTimeMillis() - lastUlt(data, req.userId) < ULT_COOL_DOWN) {
				throw new Backend.Failure(-20031, "技能还在冷却中");
			}
			JSONObject post = data.addPost(req.userId, text, picUrls, req.num("dimensionId", 0), repostId, skill);
			mention(data, req.userId, text, post, "在帖子中提到了你");
			return data.postJson(post.optLong("postId"), req.userId);
		});

		// Users whose nickname holds the keyword, the asking user left out.
		backend.on("user/query", req -> {
			String keyword = req.str("keyword").trim().toLowerCase();
			JSONArray users = new JSONArray();
			for (JSONObject user : data.users.values()) {
				if (!keyword.isEmpty() && user.optLong("userId") != req.userId && user.optString("nickName").toLowerCase().contains(keyword)) {
					users.put(data.userJson(user.optLong("userId"), req.userId));
				}
			}
			return users;
		});

		backend.onHeartbeat((req, heartbeat) -> {
			long viewer = req.userId;
			long lastPostId = req.num("lastPostId", 0);
			int newPosts = 0;
			for (JSONObject post : data.posts.values()) {
				if (post.optLong("postId") > lastPostId && post.optLong("userId") != viewer && isInTimeline(data, post, viewer)) {
					newPosts++;
				}
			}
			heartbeat.put("newPostCount", newPosts);
			heartbeat.put("ultCoolDownTime", ULT_COOL_DOWN).put("ultLastTime", lastUlt(data, viewer));
			// Others' ult posts of the last cool-down time that the user has not read yet, newest first, at most 3.
			long since = System.currentTimeMillis() - ULT_COOL_DOWN;
			heartbeat.put("ultPosts", data.postList(page(data, p -> p.optInt("initiativeSkillType") == 1 && p.optLong("userId") != viewer
					&& p.optLong("created") > since && !Data.holds(p.optJSONArray("readers"), viewer), 0, 0, 3), viewer));
			// The barrage: the texts of the newest public posts, one after another.
			JSONArray barrage = new JSONArray();
			List<Long> latest = page(data, p -> p.optLong("dimensionId") == 0 && !p.optString("text").isEmpty(), 0, 0, 10);
			for (int i = 0; i < latest.size(); i++) {
				barrage.put(new JSONObject().put("text", data.posts.get(latest.get(i)).getString("text")).put("type", 1)
						.put("textSize", 25).put("textColor", 0xffffffff).put("time", i * 800L).put("duration", 4000));
			}
			heartbeat.put("barrage", barrage);
		});
	}

	/**
	 * An @ notice (Data.NOTICE_AT, the post as target) for each user the text mentions as
	 * {c,id,name } (SpanFactory.getUserTypeContent), the author left out; addNotice honours each
	 * receiver's @ setting.
	 */
	static void mention(Data data, long authorId, String text, JSONObject post, String showContent) {
		Set<Long> mentioned = new HashSet<>();
		Matcher tag = Pattern.compile("\\{c,(\\d+),[^{]* \\}").matcher(text);
		while (tag.find()) {
			long userId = Long.parseLong(tag.group(1));
			if (userId != authorId && data.users.containsKey(userId) && mentioned.add(userId)) {
				data.addNotice(userId, authorId, Data.NOTICE_AT, post.optLong("postId"), showContent, text,
						post.optString("picUrls").split(",")[0]);
			}
		}
	}

	/** The user's posts and those of the users the user follows. */
	static boolean isInTimeline(Data data, JSONObject post, long viewer) {
		long author = post.optLong("userId");
		return author == viewer || data.following.get(viewer).containsKey(author);
	}

	/** Ids of the live posts that pass, newest first, between the bounds (0: none), at most size. */
	static List<Long> page(Data data, Predicate<JSONObject> filter, long minPostId, long maxPostId, int size) {
		List<Long> ids = new ArrayList<>();
		for (JSONObject post : data.posts.values()) {
			long id = post.optLong("postId");
			if (post.optInt("yn", 1) == 1 && (minPostId == 0 || id > minPostId) && (maxPostId == 0 || id < maxPostId) && filter.test(post)) {
				ids.add(id);
			}
		}
		ids.sort((a, b) -> Long.compare(b, a));
		return ids.size() > size ? new ArrayList<>(ids.subList(0, size)) : ids;
	}

	static long heat(JSONObject post) {
		return post.optLong("burningCount") + post.optLong("commentsCount") + post.optLong("repostsCount");
	}

	/** When the user last made an ult post (0: never). */
	static long lastUlt(Data data, long userId) {
		long last = 0;
		for (JSONObject post : data.posts.values()) {
			if (post.optLong("userId") == userId && post.optInt("initiativeSkillType") == 1) {
				last = Math.max(last, post.optLong("created"));
			}
		}
		return last;
	}
}
