package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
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
	public final Map<Long, Set<Long>> userTags = new ConcurrentHashMap<>();
	public final Map<String, byte[]> images = new ConcurrentHashMap<>();
	/** Records that more than one area reads, by id, in the shape the app reads them. */
	public final Map<Long, JSONObject> posts = new ConcurrentHashMap<>();
	public final Map<Long, JSONObject> dimensions = new ConcurrentHashMap<>();
	/** Each user's notices, newest last. */
	public final Map<Long, List<JSONObject>> notices = new ConcurrentHashMap<>();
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
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("seed data", e);
		}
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
	 * (synchronizationRate) is the share of the interest tags that the user has picked; 0 until
	 * the user picks tags.
	 */
	public JSONObject userJson(long userId, long viewerId) throws JSONException {
		JSONObject stored = users.get(userId);
		JSONObject user = new JSONObject(stored.toString());
		user.put("followingCount", following.get(userId).size());
		user.put("followersCount", followersOf(userId).size());
		user.put("postsCount", stored.optLong("postsCount"));
		user.put("followHe", following.get(viewerId) != null && following.get(viewerId).containsKey(userId));
		user.put("followMe", following.get(userId).containsKey(viewerId));
		user.put("synchronizationRate", (double) userTags.get(userId).size() / seed.getJSONArray("tags").length());
		user.put("userLevel", new JSONObject().put("level", stored.getInt("level")).put("name", "Lv" + stored.getInt("level"))
				.put("needExperience", 100L * stored.getInt("level")));
		return user;
	}

	/**
	 * Stores an image and returns its key as the app's ImageUtil reads it: width*100/height in two
	 * base-36 digits, three two-digit folders, the image id and the extension code.
	 */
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
