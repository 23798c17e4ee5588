// Part of the server stand-in (stubs/backend): the app's server cannot be had, so this answers its calls on this machine.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * The stand-in server's state, in memory. Records are kept as JSON objects in the shape the app
 * reads (see the app's Json2BeanUtil); what only the server knows (passwords, tokens, follow
 * lists) is kept beside them. seed.json holds what only a server would hold at the start.
 */
public class Data {

	public final Map<Long, JSONObject> users = new ConcurrentHashMap<>();
	/** Plain passwords by user id; the app sends them through SecurityUtil.encrypt. */
	public final Map<Long, String> passwords = new ConcurrentHashMap<>();
	public final Map<Long, String> tokens = new ConcurrentHashMap<>();
	/** Whom each user follows, with the business id of each follow (later follows have larger ids). */
	public final Map<Long, Map<Long, Long>> following = new ConcurrentHashMap<>();
	/** The last follow each user has seen, as its heartbeat's lastFollowersBusinessId tells. */
	public final Map<Long, Long> followersSeen = new ConcurrentHashMap<>();
	public final Map<Long, Set<Long>> userTags = new ConcurrentHashMap<>();
	/** Whom each user has put on the blacklist (blacklist/add); such a user cannot follow, comment on or message the owner. */
	public final Map<Long, Set<Long>> blacklists = new ConcurrentHashMap<>();
	public final Map<String, byte[]> images = new ConcurrentHashMap<>();
	/** Records that more than one area reads, by id, in the shape the app reads them. */
	public final Map<Long, JSONObject> posts = new ConcurrentHashMap<>();
	/** Dimensions with their "members" (user ids); DimensionCalls.json and DimensionCalls.joined give them as a viewer reads them. */
	public final Map<Long, JSONObject> dimensions = new ConcurrentHashMap<>();
	/** The works (seed "productions"), by id, in the shape Json2BeanUtil.getProduction reads, with their detailList. */
	public final Map<Long, JSONObject> productions = new ConcurrentHashMap<>();
	/**
	 * Each user's standing in each work, by user id and then work id: {"id": business id of the
	 * user's work (the user's list pages by it), "score": total score of the answers submitted,
	 * "answered": questions answered, "rounds": challenges submitted, "level": userProductionLevel
	 * (1 = master, 0 not yet), "masterRounds": the rounds it took to become master (0 before),
	 * "watched": ids of the work's details passed in a read challenge}. Question calls (H) write it
	 * through {@link #answered} and {@link #watched}; the works lists and rankings (G) read it.
	 */
	public final Map<Long, Map<Long, JSONObject>> standings = new ConcurrentHashMap<>();
	/**
	 * The question bank (H), by id, in Json2BeanUtil.getQuestion's fields (the author as "userId",
	 * not "user") and besides them "status" (0 waiting for review, 10 in the bank, -1 rejected),
	 * "reason", "analyze", "remarks" (user id → 1 good, 0 bad) and "reviewers" (user ids).
	 */
	public final Map<Long, JSONObject> questions = new ConcurrentHashMap<>();
	/** Strength (体力): a point grows back each step, in whole hours, as the level-up toasts show it. */
	public static final int STRENGTH_STEP_HOURS = 1;
	/** Each user's notices, newest last. */
	public final Map<Long, List<JSONObject>> notices = new ConcurrentHashMap<>();
	/** Each user's push notice settings (privilege id → 1 all, 2 followed users only, 3 none), read by addNotice. */
	public final Map<Long, Map<Integer, Integer>> privileges = new ConcurrentHashMap<>();
	/**
	 * Comments by id (C), in Json2BeanUtil.getComment's fields: businessType 1 on a post, 2 on an
	 * image, 3 on a work; besides them "burners" (ids of the users who burned it).
	 */
	public final Map<Long, JSONObject> comments = new ConcurrentHashMap<>();
	/** Suggestions and post reports (suggestion/add): {"userId", "userName", "content", "created"}. */
	public final List<JSONObject> suggestions = new java.util.concurrent.CopyOnWriteArrayList<>();
	public final JSONObject seed;
	private final AtomicLong ids = new AtomicLong(1000);

	Data() {
		try {
			seed = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("gundam.seed", "stubs/backend/seed.json"))), StandardCharsets.UTF_8));
			JSONArray seedUsers = seed.getJSONArray("users");
			for (int i = 0; i < seedUsers.length(); i++) {
				JSONObject user = seedUsers.getJSONObject(i);
				long id = addUser(user.getString("email"), user.getString("nickName"), user.getString("password"));
				JSONArray tags = user.optJSONArray("tags");
				for (int t = 0; tags != null && t < tags.length(); t++) {
					userTags.get(id).add(tags.getLong(t));
				}
			}
			JSONArray works = seed.optJSONArray("productions");
			for (int i = 0; works != null && i < works.length(); i++) {
				JSONObject work = works.getJSONObject(i);
				if (work.optString("imageKey").isEmpty()) {
					work.put("imageKey", store(cover(i)));
				}
				productions.put(work.getLong("id"), work);
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("seed data", e);
		}
	}

	/** A plain cover for a seed work that has none: one solid colour, 3:4. */
	private static byte[] cover(int index) throws IOException {
		BufferedImage cover = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = cover.createGraphics();
		graphics.setColor(Color.getHSBColor(index * 0.17f, 0.5f, 0.8f));
		graphics.fillRect(0, 0, 90, 120);
		graphics.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(cover, "png", png);
		return png.toByteArray();
	}

	public long nextId() {
		return ids.incrementAndGet();
	}

	public long addUser(String email, String nickName, String password) throws JSONException {
		long id = nextId();
		JSONObject user = new JSONObject().put("userId", id).put("email", email).put("emailStatus", 1)
				.put("nickName", nickName).put("level", 1).put("experience", 0).put("totalExperience", 0)
				.put("sex", 0).put("sign", "").put("created", System.currentTimeMillis());
		users.put(id, user);
		passwords.put(id, password);
		following.put(id, new ConcurrentHashMap<Long, Long>());
		userTags.put(id, new TreeSet<Long>());
		return id;
	}

	/** A user's standing in a work, made empty (and put first in the user's list) on first use. */
	public synchronized JSONObject standing(long userId, long productionId) throws JSONException {
		Map<Long, JSONObject> byWork = standings.computeIfAbsent(userId, k -> new ConcurrentHashMap<Long, JSONObject>());
		JSONObject standing = byWork.get(productionId);
		if (standing == null) {
			standing = new JSONObject().put("id", nextId()).put("score", 0).put("answered", 0).put("rounds", 0)
					.put("level", 0).put("masterRounds", 0).put("watched", new JSONArray());
			byWork.put(productionId, standing);
		}
		return standing;
	}

	/** Records one challenge submitted for a work: its score, questions answered and the level it leaves the user at. */
	public synchronized JSONObject answered(long userId, long productionId, int score, int count, int level) throws JSONException {
		JSONObject standing = standing(userId, productionId);
		standing.put("score", standing.getInt("score") + score).put("answered", standing.getInt("answered") + count)
				.put("rounds", standing.getInt("rounds") + 1);
		if (level > standing.getInt("level")) {
			standing.put("level", level);
			if (level == 1) {
				standing.put("masterRounds", standing.getInt("rounds"));
			}
		}
		return standing;
	}

	/** The strength limit of a level: 100 at level 1, and 10 more for each level above it. */
	public static int maxStrength(int level) {
		return 90 + 10 * level;
	}

	/**
	 * A user's strength now, as Json2BeanUtil.getUserStrength reads it. The user record keeps
	 * "strength" (full when absent) and "strengthTime" (millis it was counted at); a point grows
	 * back each step up to the level's limit, and growthStrength is the share of the next point grown.
	 */
	public synchronized JSONObject strength(long userId) throws JSONException {
		JSONObject user = users.get(userId);
		int max = maxStrength(user.getInt("level"));
		long now = System.currentTimeMillis(), step = STRENGTH_STEP_HOURS * 3600 * 1000L;
		long strength = user.optLong("strength", max), time = user.optLong("strengthTime", now);
		long grown = Math.min((now - time) / step, Math.max(0, max - strength));
		strength += grown;
		time = strength >= max ? now : time + grown * step;
		user.put("strength", strength).put("strengthTime", time);
		return new JSONObject().put("strength", strength).put("maxStrength", max).put("lastGrowthTime", time)
				.put("stepTime", STRENGTH_STEP_HOURS).put("growthStrength", strength >= max ? 0 : (double) ((now - time) * 100 / step) / 100);
	}

	/** Spends strength; false (and nothing spent) when the user has less than the cost. */
	public synchronized boolean spendStrength(long userId, int cost) throws JSONException {
		long strength = strength(userId).getLong("strength");
		if (strength < cost) {
			return false;
		}
		users.get(userId).put("strength", strength - cost);
		return true;
	}

	/** Records a detail of a work passed in a read challenge. */
	public synchronized JSONObject watched(long userId, long productionId, long detailId) throws JSONException {
		JSONObject standing = standing(userId, productionId);
		JSONArray watched = standing.getJSONArray("watched");
		for (int i = 0; i < watched.length(); i++) {
			if (watched.getLong(i) == detailId) {
				return standing;
			}
		}
		watched.put(detailId);
		return standing;
	}

	public JSONObject userByField(String field, String value) {
		for (JSONObject user : users.values()) {
			if (value.equalsIgnoreCase(user.optString(field))) {
				return user;
			}
		}
		return null;
	}

	public void follow(long userId, long targetId) {
		following.get(userId).put(targetId, nextId());
	}

	/**
	 * Stores a new post (Json2BeanUtil.getPost's fields) and counts it in the author's postsCount.
	 * Besides them the record keeps "repostId", "burners" (ids of the users who burned it; the
	 * viewer's "burning" comes from it), "readers" (ids of the users who read it as an ult post)
	 * and "nudgerIds" (ids of the users who nudged it). dimensionId 0 is a public post.
	 */
	public synchronized JSONObject addPost(long userId, String text, String picUrls, long dimensionId, Long repostId, int skill) throws JSONException {
		long id = nextId();
		JSONObject dimension = dimensions.get(dimensionId);
		JSONObject post = new JSONObject().put("postId", id).put("userId", userId).put("text", text)
				.put("picUrls", picUrls == null ? "" : picUrls).put("created", System.currentTimeMillis())
				.put("dimensionId", dimensionId).put("dimensionName", dimension == null ? "" : dimension.optString("name"))
				.put("rightGroupId", 0).put("type", 1).put("originalType", 1).put("initiativeSkillType", skill)
				.put("burningCount", 0).put("commentsCount", 0).put("repostsCount", 0).put("yn", 1)
				.put("burners", new JSONArray()).put("readers", new JSONArray()).put("nudgerIds", new JSONArray());
		if (repostId != null) {
			post.put("repostId", repostId);
			JSONObject original = posts.get(repostId);
			original.put("repostsCount", original.getLong("repostsCount") + 1);
		}
		posts.put(id, post);
		JSONObject author = users.get(userId);
		author.put("postsCount", author.optLong("postsCount") + 1);
		return post;
	}

	/** Whether a JSON array of ids holds the id. */
	public static boolean holds(JSONArray ids, long id) {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (ids.optLong(i) == id) {
				return true;
			}
		}
		return false;
	}

	/** A post as the viewer reads it (Json2BeanUtil.getPost): "burning" for the viewer, the repost and nudgers nested. */
	public JSONObject postJson(long postId, long viewerId) throws JSONException {
		JSONObject stored = posts.get(postId);
		JSONObject post = new JSONObject(stored.toString());
		post.put("burning", holds(stored.optJSONArray("burners"), viewerId));
		if (stored.has("repostId") && posts.containsKey(stored.getLong("repostId"))) {
			post.put("repost", postJson(stored.getLong("repostId"), viewerId));
		}
		JSONArray nudgers = new JSONArray();
		JSONArray nudgerIds = stored.optJSONArray("nudgerIds");
		for (int i = 0; nudgerIds != null && i < nudgerIds.length(); i++) {
			nudgers.put(userJson(nudgerIds.getLong(i), viewerId));
		}
		return post.put("nudgers", nudgers);
	}

	/** A list of posts as TimelineBusiness reads it: {"posts": [...], "users": [their authors and the reposts' authors]}. */
	public JSONObject postList(Iterable<Long> postIds, long viewerId) throws JSONException {
		JSONArray list = new JSONArray();
		Map<Long, JSONObject> authors = new TreeMap<>();
		for (long postId : postIds) {
			JSONObject post = postJson(postId, viewerId);
			list.put(post);
			for (JSONObject p = post; p != null; p = p.optJSONObject("repost")) {
				authors.put(p.getLong("userId"), userJson(p.getLong("userId"), viewerId));
			}
		}
		JSONArray users = new JSONArray();
		for (JSONObject user : authors.values()) {
			users.put(user);
		}
		return new JSONObject().put("posts", list).put("users", users);
	}

	/** Whether owner has put the user on the blacklist. */
	public boolean blacklisted(long ownerId, long userId) {
		Set<Long> list = blacklists.get(ownerId);
		return list != null && list.contains(userId);
	}

	/** How many follows of a user are later than the last one it has seen. */
	public int newFollowerCount(long userId) {
		int count = 0;
		for (long businessId : followersOf(userId).keySet()) {
			if (businessId > followersSeen.getOrDefault(userId, 0L)) {
				count++;
			}
		}
		return count;
	}

	/** The followers of a user, by the business id of their follow. */
	public Map<Long, Long> followersOf(long userId) {
		Map<Long, Long> followers = new TreeMap<>();
		for (Map.Entry<Long, Map<Long, Long>> entry : following.entrySet()) {
			Long businessId = entry.getValue().get(userId);
			if (businessId != null) {
				followers.put(businessId, entry.getKey());
			}
		}
		return followers;
	}

	/**
	 * A user as the viewer sees it, with the counts and relations the app reads. The like rate
	 * (synchronizationRate) of the user's own record is the share of the interest tags that the
	 * user has picked, 0 until the user picks tags (the login routing reads it); of another user,
	 * the tags both have over the tags either has, as LikeRateActivity sets them side by side.
	 * The watch points (achievementCount) are the watched parts' weight summed over the user's
	 * works, masterCount the works the user is master of, and the userLevel carries the strength
	 * limit and growth step (hours) of the level, as the level-up toasts show them.
	 */
	public JSONObject userJson(long userId, long viewerId) throws JSONException {
		JSONObject stored = users.get(userId);
		JSONObject user = new JSONObject(stored.toString());
		user.put("followingCount", following.get(userId).size());
		user.put("followersCount", followersOf(userId).size());
		user.put("postsCount", stored.optLong("postsCount"));
		user.put("followHe", following.get(viewerId) != null && following.get(viewerId).containsKey(userId));
		user.put("followMe", following.get(userId).containsKey(viewerId));
		user.put("blackHe", blacklisted(viewerId, userId));
		if (userId == viewerId) {
			user.put("synchronizationRate", (double) userTags.get(userId).size() / seed.getJSONArray("tags").length());
		} else {
			Set<Long> shared = new TreeSet<>(userTags.get(userId)), either = new TreeSet<>(userTags.get(userId));
			shared.retainAll(userTags.get(viewerId));
			either.addAll(userTags.get(viewerId));
			user.put("synchronizationRate", either.isEmpty() ? 0 : (double) shared.size() / either.size());
		}
		user.put("userLevel", new JSONObject().put("level", stored.getInt("level")).put("name", "Lv" + stored.getInt("level"))
				.put("needExperience", 100L * stored.getInt("level"))
				.put("maxStrenth", maxStrength(stored.getInt("level"))).put("stepTime", STRENGTH_STEP_HOURS));
		int watchPoints = 0, masters = 0;
		for (Map.Entry<Long, JSONObject> standing : standings.getOrDefault(userId, new TreeMap<Long, JSONObject>()).entrySet()) {
			watchPoints += QuestionCalls.production(this, userId, productions.get(standing.getKey())).getInt("getWeight");
			masters += standing.getValue().getInt("level") == 1 ? 1 : 0;
		}
		return user.put("achievementCount", watchPoints).put("masterCount", masters);
	}

	/**
	 * Stores an image and returns its key as the app's ImageUtil reads it: width*100/height in two
	 * base-36 digits, three two-digit folders, the image id and the extension code.
	 */
	/**
	 * Notice types as the app reads them (NoticeInbox.readNotice, NoticeAdapter, MessageReceiver):
	 * a comment on a post, on an image, a join request for a dimension (target: the dimension),
	 * an @ mention in a post, a burn of a post, a private message, a new follower.
	 */
	public static final int NOTICE_REPLY_POST = 1, NOTICE_REPLY_IMAGE = 2, NOTICE_JOIN_DIMENSION = 6, NOTICE_AT = 8,
			NOTICE_BURN = 9, NOTICE_MESSAGE = 11, NOTICE_FOLLOW = 13;

	/**
	 * Makes an unread notice for receiverId from senderId (a user) and pushes it to the receiver's
	 * XG account, where the app's MessageReceiver reads it. showContent is the line the list shows
	 * after the sender's name, content the quoted detail (or the message's text); targetImage may
	 * be null. Mode 2 raises a system notification while the app is in the background. For a
	 * follow, the content is the receiver's count of new followers, as MainActivity reads it. Returns null,
	 * making none, when the receiver's push setting for comments, @ or burns turns it off.
	 */
	public JSONObject addNotice(long receiverId, long senderId, int type, long targetId, String showContent,
			String content, String targetImage) {
		Integer pid = type == NOTICE_REPLY_POST || type == NOTICE_REPLY_IMAGE ? Integer.valueOf(100101)
				: type == NOTICE_AT ? Integer.valueOf(100102) : type == NOTICE_BURN || type == CommentCalls.NOTICE_BURN_IMAGE ? Integer.valueOf(100103) : null;
		int setting = pid == null ? 1 : privileges.getOrDefault(receiverId, new TreeMap<Integer, Integer>()).getOrDefault(pid, 1);
		if (setting == 3 || setting == 2 && !following.get(receiverId).containsKey(senderId)) {
			return null;
		}
		if (type == NOTICE_FOLLOW) {
			content = String.valueOf(newFollowerCount(receiverId));
		}
		try {
			JSONObject sender = users.get(senderId);
			JSONObject notice = new JSONObject().put("noticeId", nextId()).put("senderId", senderId)
					.put("receiverId", receiverId).put("senderType", 1)
					.put("senderImage", sender.optString("userIcon")).put("senderName", sender.optString("nickName"))
					.put("targetType", type).put("targetId", targetId).put("content", content == null ? "" : content)
					.put("targetImage", targetImage == null ? "" : targetImage).put("type", type).put("mode", 2)
					.put("status", 0).put("createTime", System.currentTimeMillis())
					.put("showContent", sender.optString("nickName") + " " + showContent).put("dealStatus", 0);
			notices.computeIfAbsent(receiverId, id -> new java.util.concurrent.CopyOnWriteArrayList<JSONObject>()).add(notice);
			PushCalls.push("tencentId_" + receiverId, "第九次元", notice.toString(), "");
			return notice;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String store(byte[] image) {
		int ratio = 100;
		try {
			BufferedImage picture = ImageIO.read(new ByteArrayInputStream(image));
			if (picture != null) {
				ratio = Math.min(36 * 36 - 1, picture.getWidth() * 100 / picture.getHeight());
			}
		} catch (IOException e) {
			// not a picture the JDK reads: kept with an even ratio
		}
		String id = String.format("%06d", nextId());
		String key = String.format("%2s", Integer.toString(ratio, 36)).replace(' ', '0') + id.substring(0, 6) + id
				+ extensionCode(image.length > 3 && image[0] == 'G' && image[1] == 'I' && image[2] == 'F' ? "gif"
				: image.length > 1 && (image[0] & 0xff) == 0x89 && image[1] == 'P' ? "png" : "jpg");
		images.put(key, image);
		return key;
	}

	static String extensionCode(String extension) {
		switch (extension) {
			case "gif":
				return "bc";
			case "png":
				return "be";
			case "jpeg":
				return "bb";
			default:
				return "ba";
		}
	}
}
