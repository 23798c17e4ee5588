// Part of the server stand-in (stubs/backend): the app's server cannot be had, so this answers its calls on this machine.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The calls of post, image and comment actions (C): burning posts, images and comments, deleting
 * a post, reports (suggestion/add), image counters, comments, and reading, nudging and listing the
 * nudgers of an ult post. Posts are the records of {@link Data#posts} (see Data.addPost), comments
 * those of {@link Data#comments}. An image is a stored upload (image/upload); its owner is the
 * author of the post that shows it, and it counts as deleted once that post is deleted (yn 0).
 */
class CommentCalls {

	/** Codes the app branches on. */
	static final int POST_DELETED = -20019, IMAGE_DELETED = -20026, POST_BURNED = -21002, IMAGE_BURNED = -21003;
	/** A burn of an image, as NoticeInbox.readNotice opens it (the image detail). */
	static final int NOTICE_BURN_IMAGE = 10;

	private final Data data;
	/** Who burned each image, by image id. */
	private final Map<Long, Set<Long>> imageBurners = new ConcurrentHashMap<>();

	private CommentCalls(Data data) {
		this.data = data;
	}

	static void register(Backend backend) {
		CommentCalls calls = new CommentCalls(backend.data);
		Data data = backend.data;

		backend.on("post/burning/add", req -> calls.burnPost(req, true));
		backend.on("post/burning/delete", req -> calls.burnPost(req, false));
		backend.on("image/burning/add", req -> calls.burnImage(req, true));
		backend.on("image/burning/delete", req -> calls.burnImage(req, false));
		backend.on("comment/burning/add", req -> calls.burnComment(req, true));
		backend.on("comment/burning/delete", req -> calls.burnComment(req, false));

		backend.on("post/delete", req -> {
			synchronized (calls) {
				JSONObject post = calls.post(req.num("postId"));
				if (post.getLong("userId") != req.userId) {
					throw new Backend.Failure(-10003, "只能删除自己的帖子");
				}
				post.put("yn", 0);
				req.user.put("postsCount", Math.max(0, req.user.optLong("postsCount") - 1));
				return data.postJson(post.getLong("postId"), req.userId);
			}
		});

		backend.on("suggestion/add", req -> {
			data.suggestions.add(new JSONObject().put("userId", req.userId).put("userName", req.opt("userName"))
					.put("content", req.str("content")).put("created", System.currentTimeMillis()));
			return null;
		});

		backend.on("image/counter/get", req -> {
			JSONArray counts = new JSONArray();
			for (String id : req.str("imageIds").split(",")) {
				if (id.matches("\\d+") && calls.imageKey(Long.parseLong(id)) != null) {
					counts.put(calls.imageCount(Long.parseLong(id), req.userId));
				}
			}
			return counts;
		});

		backend.on("comment/get", req -> {
			long businessId = req.num("businessId");
			int businessType = (int) req.num("businessType");
			JSONObject answer = new JSONObject();
			if (businessType == 1) {
				answer.put("post", data.postJson(calls.post(businessId).getLong("postId"), req.userId));
			} else if (businessType == 2) {
				answer.put("image", calls.imageJson(calls.image(businessId), req.userId));
			}
			long min = req.num("minCommentId", 0);
			long max = req.num("maxCommentId", Long.MAX_VALUE);
			long size = req.num("size", 20);
			TreeMap<Long, JSONObject> newestFirst = new TreeMap<>((a, b) -> Long.compare(b, a));
			for (JSONObject comment : data.comments.values()) {
				long id = comment.getLong("commentId");
				if (comment.getLong("businessId") == businessId && comment.getInt("businessType") == businessType
						&& id > min && id < max) {
					newestFirst.put(id, comment);
				}
			}
			JSONArray comments = new JSONArray();
			Map<Long, JSONObject> users = new TreeMap<>();
			for (JSONObject comment : newestFirst.values()) {
				if (comments.length() == size) {
					break;
				}
				comments.put(new JSONObject(comment.toString()).put("burning", Data.holds(comment.optJSONArray("burners"), req.userId)));
				users.put(comment.getLong("userId"), data.userJson(comment.getLong("userId"), req.userId));
			}
			return answer.put("data", new JSONObject().put("comments", comments).put("users", Backend.array(users.values())));
		});

		backend.on("comment/add", req -> {
			synchronized (calls) {
				long businessId = req.num("businessId");
				int businessType = (int) req.num("businessType");
				String text = req.str("text");
				long ownerId = 0;
				String targetImage = null;
				if (businessType == 1) {
					JSONObject post = calls.post(businessId);
					post.put("commentsCount", post.getLong("commentsCount") + 1);
					ownerId = post.getLong("userId");
					targetImage = post.optString("picUrls").split(",")[0];
				} else if (businessType == 2) {
					targetImage = calls.image(businessId);
					ownerId = calls.imageOwner(targetImage);
				}
				long commentId = data.nextId();
				data.comments.put(commentId, new JSONObject().put("commentId", commentId).put("businessId", businessId)
						.put("businessType", businessType).put("userId", req.userId).put("text", text)
						.put("picKey", req.opt("picKey") == null ? "" : req.opt("picKey")).put("created", System.currentTimeMillis())
						.put("burnCount", 0).put("burners", new JSONArray()));
				if (ownerId != 0 && ownerId != req.userId) {
					data.addNotice(ownerId, req.userId, businessType == 1 ? Data.NOTICE_REPLY_POST : Data.NOTICE_REPLY_IMAGE,
							businessId, businessType == 1 ? "对你的帖子发表了评论：" : "对你的图片发表了评论：", text, targetImage);
				}
				JSONObject mentionedIn = businessType == 1 ? data.posts.get(businessId) : businessType == 2 ? calls.imagePost(targetImage) : null;
				if (mentionedIn != null) {
					PostCalls.mention(data, req.userId, text, mentionedIn, "在评论中提到了你");
				}
				// The counts as CommentBusiness.updateEntityCount reads them (a post's, an image's).
				JSONObject count = null;
				if (businessType == 1) {
					JSONObject post = data.posts.get(businessId);
					count = new JSONObject().put("postId", businessId).put("burningCount", post.getLong("burningCount"))
							.put("commentsCount", post.getLong("commentsCount")).put("repostsCount", post.getLong("repostsCount"));
				} else if (businessType == 2) {
					count = calls.imageCount(businessId, req.userId);
				}
				return new JSONObject().put("commentId", commentId).put("count", count);
			}
		});

		backend.on("ult/read", req -> {
			synchronized (calls) {
				JSONObject post = calls.post(req.num("postId"));
				if (!Data.holds(post.getJSONArray("readers"), req.userId)) {
					post.getJSONArray("readers").put(req.userId);
				}
				return null;
			}
		});

		backend.on("ult/nudge", req -> {
			synchronized (calls) {
				JSONObject post = calls.post(req.num("postId"));
				if (Data.holds(post.getJSONArray("nudgerIds"), req.userId)) {
					throw new Backend.Failure(-10001, "已经助推过了");
				}
				post.getJSONArray("nudgerIds").put(req.userId);
				if (!Data.holds(post.getJSONArray("readers"), req.userId)) {
					post.getJSONArray("readers").put(req.userId);
				}
				JSONObject nudge = data.addPost(req.userId, "", "", 0, post.getLong("postId"), 2);
				return data.postJson(nudge.getLong("postId"), req.userId);
			}
		});

		backend.on("ult/nudge/users/get", req -> {
			JSONArray ids = calls.post(req.num("postId")).getJSONArray("nudgerIds");
			List<JSONObject> nudgers = new ArrayList<>();
			for (int i = 0; i < ids.length(); i++) {
				nudgers.add(data.userJson(ids.getLong(i), req.userId));
			}
			return Backend.array(nudgers);
		});
	}

	/** A post that is not deleted, or -20019. */
	JSONObject post(long postId) throws Backend.Failure {
		JSONObject post = data.posts.get(postId);
		if (post == null || post.optInt("yn", 1) == 0) {
			throw new Backend.Failure(POST_DELETED, "帖子已被删除");
		}
		return post;
	}

	/** The key of a stored image that is not deleted, or -20026. */
	String image(long imageId) throws Backend.Failure {
		String key = imageKey(imageId);
		JSONObject post = key == null ? null : imagePost(key);
		if (key == null || post != null && post.optInt("yn", 1) == 0) {
			throw new Backend.Failure(IMAGE_DELETED, "图片已被删除");
		}
		return key;
	}

	String imageKey(long imageId) {
		for (String key : data.images.keySet()) {
			if (imageId(key) == imageId) {
				return key;
			}
		}
		return null;
	}

	/** The id in an image key, as the app's ImageUtil.convertKey2Id reads it. */
	static long imageId(String key) {
		return Long.parseLong(key.substring(8, key.length() - 2));
	}

	/** A post that shows the image, a live one if there is one, or null. */
	JSONObject imagePost(String key) {
		JSONObject found = null;
		for (JSONObject post : data.posts.values()) {
			if (("," + post.optString("picUrls") + ",").contains("," + key + ",") && (found == null || post.optInt("yn", 1) == 1)) {
				found = post;
			}
		}
		return found;
	}

	/** The author of the post that shows the image, or 0. */
	long imageOwner(String key) {
		JSONObject post = imagePost(key);
		return post == null ? 0 : post.optLong("userId");
	}

	Set<Long> imageBurners(long imageId) {
		return imageBurners.computeIfAbsent(imageId, id -> ConcurrentHashMap.newKeySet());
	}

	/** An image's counts as Json2BeanUtil.getImageCount reads them. */
	JSONObject imageCount(long imageId, long viewerId) throws JSONException {
		int comments = 0;
		for (JSONObject comment : data.comments.values()) {
			if (comment.getInt("businessType") == 2 && comment.getLong("businessId") == imageId) {
				comments++;
			}
		}
		return new JSONObject().put("imageId", imageId).put("burningCount", imageBurners(imageId).size())
				.put("commentsCount", comments).put("repostsCount", 0).put("burning", imageBurners(imageId).contains(viewerId));
	}

	/** An image as Json2BeanUtil.getImage reads it. */
	JSONObject imageJson(String key, long viewerId) throws JSONException {
		JSONObject post = imagePost(key);
		return imageCount(imageId(key), viewerId).put("imageKey", key).put("userId", imageOwner(key))
				.put("created", post == null ? 0 : post.getLong("created"));
	}

	Object burnPost(Backend.Req req, boolean burn) throws Exception {
		synchronized (this) {
			JSONObject post = post(req.num("postId"));
			JSONArray burners = post.getJSONArray("burners");
			if (burn) {
				if (Data.holds(burners, req.userId)) {
					throw new Backend.Failure(POST_BURNED, "你已经燃过这个帖子了");
				}
				burners.put(req.userId);
				if (post.getLong("userId") != req.userId) {
					data.addNotice(post.getLong("userId"), req.userId, Data.NOTICE_BURN, post.getLong("postId"), "燃了你的帖子",
							post.optString("text"), post.optString("picUrls").split(",")[0]);
				}
			} else if (!remove(burners, req.userId)) {
				return null;
			}
			post.put("burningCount", burners.length());
			return null;
		}
	}

	Object burnImage(Backend.Req req, boolean burn) throws Exception {
		synchronized (this) {
			long imageId = req.num("imageId");
			String key = image(imageId);
			Set<Long> burners = imageBurners(imageId);
			if (burn) {
				if (!burners.add(req.userId)) {
					throw new Backend.Failure(IMAGE_BURNED, "你已经燃过这张图片了");
				}
				long owner = imageOwner(key);
				if (owner != 0 && owner != req.userId) {
					data.addNotice(owner, req.userId, NOTICE_BURN_IMAGE, imageId, "燃了你的图片", "", key);
				}
			} else {
				burners.remove(req.userId);
			}
			return null;
		}
	}

	Object burnComment(Backend.Req req, boolean burn) throws Exception {
		synchronized (this) {
			JSONObject comment = data.comments.get(req.num("commentId"));
			if (comment == null) {
				throw new Backend.Failure(-10001, "评论不存在");
			}
			JSONArray burners = comment.getJSONArray("burners");
			if (burn && !Data.holds(burners, req.userId)) {
				burners.put(req.userId);
			} else if (!burn) {
				remove(burners, req.userId);
			}
			comment.put("burnCount", burners.length());
			return null;
		}
	}

	private static boolean remove(JSONArray ids, long id) {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.optLong(i) == id) {
				ids.remove(i);
				return true;
			}
		}
		return false;
	}
}
