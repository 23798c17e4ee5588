// Part of the server stand-in (stubs/backend): the app's server cannot be had, so this answers its calls on this machine.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The calls of dimensions (D). A dimension is kept in Data.dimensions as
 * {"dimensionId", "name", "description", "icon" (image key, may be absent), "userId" (its owner),
 * "joinType" (1: anyone joins at once; other values: the owner reviews each request), "members" (user
 * ids in join order, the owner first)}; {@link #json} gives it as a viewer sees it, in the shape
 * Json2BeanUtil.getDimension reads. Its posts are the posts of Data.posts with its "dimensionId"
 * (Data.addPost).
 * A request to join a reviewed dimension becomes a notice for the owner (type 6, the dimension as
 * target), which dimension/review settles.
 */
class DimensionCalls {

	static final int JOIN_AT_ONCE = 1;
	static final int MIN_CREATE_LEVEL = 5;

	static void register(Backend backend) {
		Data data = backend.data;
		seed(data);

		backend.on("dimension/get", req -> {
			long target = req.num("targetUserId", req.userId);
			List<JSONObject> others = new ArrayList<>();
			for (JSONObject dimension : data.dimensions.values()) {
				if (!isMember(dimension, target)) {
					others.add(dimension);
				}
			}
			return new JSONObject().put("userDimenson", joined(data, target, req.userId))
					.put("recommendDimension", list(data, popular(others), req.userId, 10));
		});

		backend.on("hot/dimension/get", req -> list(data, popular(new ArrayList<>(data.dimensions.values())), req.userId, 20));

		backend.on("dimension/query", req -> {
			String keyword = req.str("keyword").trim().toLowerCase();
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject dimension : data.dimensions.values()) {
				if (dimension.getString("name").toLowerCase().contains(keyword)) {
					found.add(dimension);
				}
			}
			popular(found).sort(Comparator.comparing((JSONObject d) -> !d.optString("name").equalsIgnoreCase(keyword)));
			return list(data, found, req.userId, 20);
		});

		backend.on("dimension/post/get", req -> {
			JSONObject dimension = dimension(data, req);
			long min = req.num("minPostId", 0);
			long max = req.num("maxPostId", Long.MAX_VALUE);
			List<Long> ids = new ArrayList<>();
			for (JSONObject post : data.posts.values()) {
				long postId = post.getLong("postId");
				if (post.optLong("dimensionId") == dimension.getLong("dimensionId") && postId > min && postId < max) {
					ids.add(postId);
				}
			}
			ids.sort(Comparator.reverseOrder());
			List<Long> page = ids.subList(0, Math.min(ids.size(), (int) req.num("size", 15)));
			return data.postList(page, req.userId).put("dimension", json(data, dimension, req.userId));
		});

		backend.on("dimension/add", req -> {
			String name = req.str("dimensionName").trim();
			if (req.user.getInt("level") < MIN_CREATE_LEVEL) {
				throw new Backend.Failure(-20059, "等级达到" + MIN_CREATE_LEVEL + "级才能创建次元");
			}
			for (JSONObject dimension : data.dimensions.values()) {
				if (dimension.getLong("userId") == req.userId) {
					throw new Backend.Failure(-20060, "每人只能创建一个次元");
				}
			}
			if (name.isEmpty() || named(data, name) != null) {
				throw new Backend.Failure(-20065, "次元名称已经存在");
			}
			JSONObject dimension = create(data, name, req.str("description"), req.userId, (int) req.num("joinType", JOIN_AT_ONCE));
			return new JSONObject().put("dimensionId", dimension.getLong("dimensionId"));
		});

		backend.on("dimension/apply", req -> {
			JSONObject dimension = dimension(data, req);
			synchronized (dimension) {
				if (!isMember(dimension, req.userId)) {
					if (dimension.getInt("joinType") != JOIN_AT_ONCE) {
						// a first request succeeds with no dimension, which the app reads as a request sent; a repeat is -20032
						if (!apply(data, dimension, req.userId, req.opt("postscript"))) {
							throw new Backend.Failure(-20032, "已申请加入，请等待元首审核");
						}
						return null;
					}
					dimension.getJSONArray("members").put(req.userId);
				}
			}
			return json(data, dimension, req.userId);
		});

		backend.on("dimension/leave", req -> {
			JSONObject dimension = dimension(data, req);
			long leaving = req.num("targetUser", req.userId);
			if (leaving != req.userId) {
				owner(dimension, req);
			}
			if (leaving == dimension.getLong("userId")) {
				throw new Backend.Failure(-20063, "元首不能离开自己的次元");
			}
			synchronized (dimension) {
				if (!remove(dimension, leaving)) {
					throw new Backend.Failure(-20064, "不是该次元的住民");
				}
			}
			return dimension.getLong("dimensionId");
		});

		backend.on("dimension/review", req -> {
			JSONObject dimension = dimension(data, req);
			owner(dimension, req);
			JSONObject notice = null;
			for (JSONObject item : data.notices.getOrDefault(req.userId, new ArrayList<JSONObject>())) {
				if (item.getLong("noticeId") == req.num("noticeId")) {
					notice = item;
				}
			}
			if (notice == null || notice.getInt("dealStatus") != 0) {
				throw new Backend.Failure(-20066, "该申请已处理");
			}
			boolean agree = Boolean.parseBoolean(req.str("checkResult"));
			synchronized (dimension) {
				if (agree && !isMember(dimension, notice.getLong("senderId"))) {
					dimension.getJSONArray("members").put(notice.getLong("senderId"));
				}
			}
			notice.put("dealStatus", agree ? 1 : 2).put("status", 1);
			return null;
		});

		backend.on("dimension/name/update", req -> {
			JSONObject dimension = dimension(data, req);
			owner(dimension, req);
			String name = req.str("dimensionName").trim();
			JSONObject same = named(data, name);
			if (name.isEmpty() || same != null && same != dimension) {
				throw new Backend.Failure(-20065, "次元名称已经存在");
			}
			dimension.put("name", name);
			return null;
		});

		backend.on("dimension/description/update", req -> {
			JSONObject dimension = dimension(data, req);
			owner(dimension, req);
			dimension.put("description", req.str("description"));
			return null;
		});

		backend.on("dimension/get/users", req -> {
			JSONArray users = new JSONArray();
			JSONArray members = dimension(data, req).getJSONArray("members");
			for (int i = 0; i < members.length(); i++) {
				users.put(data.userJson(members.getLong(i), req.userId));
			}
			return users;
		});

		backend.on("icon/upload", req -> {
			JSONObject dimension = dimension(data, req);
			owner(dimension, req);
			String key = data.store(ImageCalls.file(req));
			dimension.put("icon", key);
			return key;
		});
	}

	/** The dimensions of seed.json ("dimensions": name, description, owner and members by email, joinType). */
	private static void seed(Data data) {
		try {
			JSONArray seeds = data.seed.optJSONArray("dimensions");
			for (int i = 0; seeds != null && i < seeds.length(); i++) {
				JSONObject seed = seeds.getJSONObject(i);
				JSONObject dimension = create(data, seed.getString("name"), seed.getString("description"),
						data.userByField("email", seed.getString("owner")).getLong("userId"), seed.getInt("joinType"));
				JSONArray members = seed.optJSONArray("members");
				for (int m = 0; members != null && m < members.length(); m++) {
					dimension.getJSONArray("members").put(data.userByField("email", members.getString(m)).getLong("userId"));
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException("seed dimensions", e);
		}
	}

	static JSONObject create(Data data, String name, String description, long ownerId, int joinType) throws JSONException {
		long id = data.nextId();
		JSONObject dimension = new JSONObject().put("dimensionId", id).put("name", name).put("description", description)
				.put("userId", ownerId).put("joinType", joinType).put("members", new JSONArray().put(ownerId));
		data.dimensions.put(id, dimension);
		return dimension;
	}

	/** A dimension as the viewer sees it: with its counts, its owner's nickname and whether the viewer is a member. */
	static JSONObject json(Data data, JSONObject dimension, long viewerId) throws JSONException {
		JSONObject json = new JSONObject(dimension.toString());
		json.remove("members");
		long posts = 0;
		for (JSONObject post : data.posts.values()) {
			if (post.optLong("dimensionId") == dimension.getLong("dimensionId") && post.optInt("yn", 1) == 1) {
				posts++;
			}
		}
		return json.put("memberCount", dimension.getJSONArray("members").length()).put("postCount", posts)
				.put("join", isMember(dimension, viewerId))
				.put("userNickName", data.users.get(dimension.getLong("userId")).getString("nickName"));
	}

	/** The dimensions a user has joined, newest first, as the viewer sees them. */
	static JSONArray joined(Data data, long userId, long viewerId) throws JSONException {
		List<JSONObject> joined = new ArrayList<>();
		for (JSONObject dimension : data.dimensions.values()) {
			if (isMember(dimension, userId)) {
				joined.add(dimension);
			}
		}
		joined.sort(Comparator.comparingLong((JSONObject d) -> d.optLong("dimensionId")).reversed());
		return list(data, joined, viewerId, joined.size());
	}

	static boolean isMember(JSONObject dimension, long userId) {
		JSONArray members = dimension.optJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (members.optLong(i) == userId) {
				return true;
			}
		}
		return false;
	}

	private static boolean remove(JSONObject dimension, long userId) throws JSONException {
		JSONArray members = dimension.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (members.getLong(i) == userId) {
				members.remove(i);
				return true;
			}
		}
		return false;
	}

	/** A request to join a reviewed dimension, as a notice for its owner (one open request per user); false when one is open already. */
	private static boolean apply(Data data, JSONObject dimension, long userId, String postscript) throws JSONException {
		long ownerId = dimension.getLong("userId");
		for (JSONObject notice : data.notices.getOrDefault(ownerId, new ArrayList<JSONObject>())) {
			if (notice.getInt("type") == Data.NOTICE_JOIN_DIMENSION && notice.getLong("senderId") == userId
					&& notice.getLong("targetId") == dimension.getLong("dimensionId") && notice.getInt("dealStatus") == 0) {
				return false;
			}
		}
		data.addNotice(ownerId, userId, Data.NOTICE_JOIN_DIMENSION, dimension.getLong("dimensionId"),
				"申请加入次元 " + dimension.getString("name"), postscript, dimension.optString("icon", null));
		return true;
	}

	private static JSONObject dimension(Data data, Backend.Req req) throws Backend.Failure {
		JSONObject dimension = data.dimensions.get(req.num("dimensionId"));
		if (dimension == null) {
			throw new Backend.Failure(-20031, "次元不存在");
		}
		return dimension;
	}

	private static void owner(JSONObject dimension, Backend.Req req) throws Backend.Failure {
		if (dimension.optLong("userId") != req.userId) {
			throw new Backend.Failure(-20062, "只有元首才能这样做");
		}
	}

	private static JSONObject named(Data data, String name) {
		for (JSONObject dimension : data.dimensions.values()) {
			if (dimension.optString("name").equalsIgnoreCase(name)) {
				return dimension;
			}
		}
		return null;
	}

	/** The dimensions with the most members first. */
	private static List<JSONObject> popular(List<JSONObject> dimensions) {
		dimensions.sort(Comparator.comparingInt((JSONObject d) -> -d.optJSONArray("members").length())
				.thenComparingLong(d -> d.optLong("dimensionId")));
		return dimensions;
	}

	private static JSONArray list(Data data, List<JSONObject> dimensions, long viewerId, int size) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject dimension : dimensions.subList(0, Math.min(size, dimensions.size()))) {
			array.put(json(data, dimension, viewerId));
		}
		return array;
	}
}
