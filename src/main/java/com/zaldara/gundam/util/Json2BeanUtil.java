/*
 * Converts org.json objects and arrays into the app's domain beans through static methods on one
 * class. List readers walk a JSONArray, hand each element to a single-object reader, and log and
 * skip elements that throw. Object readers use getX for fields that must be present, so a missing
 * field throws, and optX where a default is accepted. Several readers also have side effects:
 * users, posts and images are put into EntityMap, image counts are pushed to it, and the heartbeat
 * reader writes cool-down times and barrages into CurrentUser. Nested payloads reuse the same
 * readers; for example, the user-detail reader calls the user, dimension, post, production, tag
 * and strength readers in turn.
 */
package com.zaldara.gundam.util;

import android.util.Log;

import com.zaldara.gundam.EntityMap.EntityMap;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.domain.AnswerConfig;
import com.zaldara.gundam.domain.AnswerConfigDetail;
import com.zaldara.gundam.domain.Barrage;
import com.zaldara.gundam.domain.Comment;
import com.zaldara.gundam.domain.DailyTask;
import com.zaldara.gundam.domain.Dimension;
import com.zaldara.gundam.domain.Heartbeat;
import com.zaldara.gundam.domain.Image;
import com.zaldara.gundam.domain.ImageCount;
import com.zaldara.gundam.domain.IncreaseReward;
import com.zaldara.gundam.domain.InterestTag;
import com.zaldara.gundam.domain.InvitationCode;
import com.zaldara.gundam.domain.Notice;
import com.zaldara.gundam.domain.Post;
import com.zaldara.gundam.domain.PostCount;
import com.zaldara.gundam.domain.Production;
import com.zaldara.gundam.domain.ProductionDetail;
import com.zaldara.gundam.domain.ProductionDetailInfo;
import com.zaldara.gundam.domain.Question;
import com.zaldara.gundam.domain.QuestionChallenge;
import com.zaldara.gundam.domain.RankingList;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.domain.UserDetail;
import com.zaldara.gundam.domain.UserLevel;
import com.zaldara.gundam.domain.UserRanking;
import com.zaldara.gundam.domain.UserStrength;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder of static parsers; every shared state it touches lives in EntityMap and
 * CurrentUser.
 */
public class Json2BeanUtil {

	/**
	 * Reads the users and also puts each one into EntityMap, because write defaults to true.
	 */
	public static List<User> getUsers(JSONArray data) {
		return getUsers(data, true);
	}

	/**
	 * A null array gives an empty list. A user whose required field is missing is logged and left
	 * out, so the result can be shorter than the array. write is passed on to getUser as its
	 * post2Map flag, so false parses without touching EntityMap.
	 */
	public static List<User> getUsers(JSONArray data, boolean write) {
		List<User> users;
		if (data == null) {
			users = new ArrayList<User>(0);
			return users;
		} else {
			int size = data.length();
			users = new ArrayList<User>(size);
		}

		for (int i = 0, size = data.length(); i < size; i++) {
			// optJSONObject yields null for an element that is not an object. getUser then returns
			// null without throwing, and that null is added to the list.
			JSONObject uJson = data.optJSONObject(i);
			try {
				User u = getUser(uJson, write);
				users.add(u);
			} catch (Exception e) {
				Log.e("ServiceLog",
						String.format("Json2BeanUtil.getUsers Exception %s , data = %s", e.getMessage(), uJson), e);
			}
		}

		return users;
	}

	public static User getUser(JSONObject userJson) throws Exception {
		return getUser(userJson, true);
	}

	/**
	 * Get the user from json
	 * 
	 * @param userJson user json, may be null
	 * @param post2Map whether to put the user into the entity map
	 * @return the user, or null if userJson is null
	 * @throws Exception if a required field is missing
	 */
	public static User getUser(JSONObject userJson, boolean post2Map) throws Exception {
		if (userJson == null) {
			return null;
		}

		// userId is read with getLong, so a user without it throws before anything else is set.
		User dmUser = new User(userJson.getLong("userId"));

		// isNull is true for both a missing key and a JSON null. The extra check for a value above
		// 0 leaves the birthday unset for 0 or negative timestamps instead of converting them to a
		// date.
		if (!userJson.isNull("birthday")) {
			Long birtLong = userJson.getLong("birthday");
			if (birtLong > 0) {
				dmUser.setBirthday(DateUtil.getDateByTime(birtLong));
			}
		}

		if (!userJson.isNull("cartoonday")) {
			Long cartoonday = userJson.getLong("cartoonday");
			if (cartoonday > 0) {
				dmUser.setCartoonday(DateUtil.getDateByTime(cartoonday));
			}
		}

		// email, emailStatus, followersCount, followingCount, nickName, level and postsCount are
		// required: getString, getInt and getLong throw when they are absent, and the exception
		// propagates to the caller.
		dmUser.setEmail(userJson.getString("email"));
		dmUser.setCity(userJson.optString("city"));
		dmUser.setEmailStatus(userJson.getInt("emailStatus"));
		dmUser.setFollowersCount(userJson.getLong("followersCount"));
		dmUser.setFollowingCount(userJson.getLong("followingCount"));
		dmUser.setNickName(userJson.getString("nickName"));
		dmUser.setLevel(userJson.getInt("level"));
		dmUser.setPostsCount(userJson.getLong("postsCount"));
		dmUser.setMasterCount(userJson.optLong("masterCount"));

		if (!userJson.isNull("sex"))
			dmUser.setSex(userJson.getInt("sex"));

		dmUser.setSign(userJson.optString("sign"));

		if (!userJson.isNull("userIcon"))
			dmUser.setUserIcon(userJson.optString("userIcon"));

		if (!userJson.isNull("followMe"))
			dmUser.setFollowMe(userJson.getBoolean("followMe"));

		if (!userJson.isNull("followHe"))
			dmUser.setFollowHe(userJson.getBoolean("followHe"));

		if (!userJson.isNull("businessId"))
			dmUser.setBusinessId(userJson.getLong("businessId"));

		if (!userJson.isNull("userLevel"))
			dmUser.setUserLevel(getUserLevel(userJson.getJSONObject("userLevel")));

		if (!userJson.isNull("experience"))
			dmUser.setExperience(userJson.getLong("experience"));

		if (!userJson.isNull("totalExperience"))
			dmUser.setTotalExperience(userJson.getLong("totalExperience"));

		if (!userJson.isNull("dimensionsCount"))
			dmUser.setDimensionsCount(userJson.getLong("dimensionsCount"));

		// The watch point comes from the achievementCount key and the like rate from
		// synchronizationRate. optDouble yields NaN when the key is missing, and the float cast
		// keeps it NaN.
		dmUser.setWatchPoint(userJson.optLong("achievementCount"));
		dmUser.setMasterCount(userJson.optLong("masterCount"));
		dmUser.setQuestionCount(userJson.optLong("questionCount"));
		dmUser.setLikeRate((float) userJson.optDouble("synchronizationRate"));
		dmUser.setBlackHe(userJson.optBoolean("blackHe", false));

		// The map is written only after every field has parsed, so a user whose parse throws never
		// reaches EntityMap.
		if (post2Map) {
			EntityMap.putUser(dmUser);
		}

		return dmUser;
	}

	/**
	 * Errors are caught inside, so a bad object still returns a Dimension filled up to the failing
	 * field. For example, a missing name leaves only dimensionId set. A null input returns null.
	 */
	public static Dimension getDimension(JSONObject dimensionJson) {
		if (dimensionJson == null)
			return null;
		Dimension d = new Dimension();
		try {
			d.setDimensionId(dimensionJson.getLong("dimensionId"));
			d.setName(dimensionJson.getString("name"));
			d.setMemberCount(dimensionJson.optLong("memberCount"));
			d.setPostCount(dimensionJson.optLong("postCount"));
			if (!dimensionJson.isNull("icon"))
				d.setIcon(dimensionJson.optString("icon"));
			
			if (!dimensionJson.isNull("description"))
				d.setDescription(dimensionJson.optString("description"));
			
			// userId is required; if it is missing, the catch below keeps the fields already set
			// and skips join, joinType and userNickName.
			d.setUserId(dimensionJson.getLong("userId"));
			if (!dimensionJson.isNull("join"))
				d.setJoin(dimensionJson.getBoolean("join"));
			if (!dimensionJson.isNull("joinType"))
				d.setJoinType(dimensionJson.getInt("joinType"));
			if(!dimensionJson.isNull("userNickName"))
				d.setUserNickName(dimensionJson.getString("userNickName"));
		} catch (Exception e) {
			Log.e("activityLog", "Json2BeanUtil.getDimension exception ", e);
		}
		return d;
	}

	/**
	 * Since getDimension catches its own errors, the catch here rarely fires. A null or malformed
	 * element is added as null or as a partly filled Dimension rather than skipped.
	 */
	public static List<Dimension> getDimensions(JSONArray dimensionJson) {
		List<Dimension> dimensions;
		if (dimensionJson == null) {
			dimensions = new ArrayList<Dimension>(0);
			return dimensions;
		} else {
			int size = dimensionJson.length();
			dimensions = new ArrayList<Dimension>(size);
		}
		for (int i = 0, size = dimensionJson.length(); i < size; i++) {
			JSONObject dJson = dimensionJson.optJSONObject(i);
			try {
				Dimension d = Json2BeanUtil.getDimension(dJson);
				dimensions.add(d);
			} catch (Exception e) {
				Log.e("ServiceLog",
						String.format("Json2BeanUtil.getDimensions Exception %s , data = %s", e.getMessage(), dJson), e);
			}
		}

		return dimensions;
	}

	/**
	 * Unlike getUsers, a non-object element makes getNotice throw a NullPointerException, so it is
	 * logged and skipped instead of added as null.
	 */
	public static List<Notice> getNotices(JSONArray data) {
		List<Notice> users;
		if (data == null) {
			users = new ArrayList<Notice>(0);
			return users;
		} else {
			int size = data.length();
			users = new ArrayList<Notice>(size);
		}

		for (int i = 0, size = data.length(); i < size; i++) {
			JSONObject uJson = data.optJSONObject(i);
			try {
				Notice u = getNotice(uJson);
				users.add(u);
			} catch (Exception e) {
				Log.e("ServiceLog",
						String.format("Json2BeanUtil.getNotices Exception %s , data = %s", e.getMessage(), uJson), e);
			}
		}

		return users;
	}

	/**
	 * Expects a non-null object. Every id, type, mode, status, createTime and showContent field is
	 * required; sender name and image, content and target image default to empty text, and
	 * dealStatus defaults to 0.
	 */
	public static Notice getNotice(JSONObject noticeJson) throws Exception {
		Notice userMessage = new Notice();
		userMessage.setNoticeId(noticeJson.getLong("noticeId"));
		userMessage.setSenderId(noticeJson.getLong("senderId"));
		userMessage.setReceiverId(noticeJson.getLong("receiverId"));
		userMessage.setSenderType(noticeJson.getInt("senderType"));
		userMessage.setSenderImage(noticeJson.optString("senderImage"));
		userMessage.setSenderName(noticeJson.optString("senderName"));
		userMessage.setTargetType(noticeJson.getInt("targetType"));
		userMessage.setTargetId(noticeJson.getLong("targetId"));
		userMessage.setContent(noticeJson.optString("content"));
		userMessage.setTargetImage(noticeJson.optString("targetImage"));
		userMessage.setType(noticeJson.getInt("type"));
		userMessage.setMode(noticeJson.getInt("mode"));
		userMessage.setStatus(noticeJson.getInt("status"));
		// The server key is createTime but the bean field is created.
		userMessage.setCreated(noticeJson.getLong("createTime"));
		userMessage.setShowContent(noticeJson.getString("showContent"));
		userMessage.setDealStatus(noticeJson.optInt("dealStatus", 0));
		return userMessage;
	}

	/**
	 * A null input returns an empty Heartbeat and leaves CurrentUser untouched. Otherwise the
	 * counters default to 0 when absent, and CurrentUser is overwritten on every call.
	 */
	public static Heartbeat getHeartbeat(JSONObject userHeartbeatJson) {
		Heartbeat h = new Heartbeat();
		if (userHeartbeatJson != null) {
			h.setNewPostCount(userHeartbeatJson.optLong("newPostCount", 0));
			h.setNewFollowersCount(userHeartbeatJson.optLong("newFollowersCount", 0));
			if (!userHeartbeatJson.isNull("lastPostId")) {
				h.setLastPostId(userHeartbeatJson.optLong("lastPostId"));
			}
			// 斗气
			if (!userHeartbeatJson.isNull("userStrength")) {
				h.setUserStrength(Json2BeanUtil.getUserStrength(userHeartbeatJson.optJSONObject("userStrength")));
			}

			if (!userHeartbeatJson.isNull("userLevel")) {
				h.setUserLevel(Json2BeanUtil.getUserLevel(userHeartbeatJson.optJSONObject("userLevel")));
			}

			h.setNotices(getNotices(userHeartbeatJson.optJSONArray("notices")));
			h.setPostsCount(userHeartbeatJson.optLong("postsCount"));
			h.setFollowingCount(userHeartbeatJson.optLong("followingCount"));
			h.setFollowersCount(userHeartbeatJson.optLong("followersCount"));
			h.setDailyTaskDoneCount(userHeartbeatJson.optInt("dailyTaskDoneCount"));
			// These writes are unconditional. A heartbeat without ultCoolDownTime or ultLastTime
			// resets them to 0, and one without barrage replaces the barrage list with an empty
			// one.
			CurrentUser.setUltCoolDownTime(userHeartbeatJson.optLong("ultCoolDownTime"));
			CurrentUser.setUltLastTime(userHeartbeatJson.optLong("ultLastTime"));
			CurrentUser.setBarrageList(getBarrages(userHeartbeatJson.optJSONArray("barrage")));
		}
		return h;
	}

	/**
	 * Has no null check, so the caller must pass an object. growthStrength must hold parseable
	 * text: a missing key gives empty text, and Float.parseFloat throws NumberFormatException on
	 * it. The other fields default to 0.
	 */
	public static UserStrength getUserStrength(JSONObject userStrengthJson) {
		UserStrength u = new UserStrength();
		u.setStrength(userStrengthJson.optLong("strength", 0));
		u.setLastGrowthTime(userStrengthJson.optLong("lastGrowthTime", 0));
		u.setStepTime(userStrengthJson.optInt("stepTime", 0));
		u.setMaxStrength(userStrengthJson.optLong("maxStrength", 0));
		u.setGrowthStrength(Float.parseFloat(userStrengthJson.optString("growthStrength")));
		return u;
	}

	/**
	 * A null input returns a PostCount with default values. Otherwise all four counts are required
	 * and a missing one throws.
	 */
	public static PostCount getPostCount(JSONObject postCountJson) throws Exception {
		PostCount postCount = new PostCount();
		if (postCountJson != null) {
			postCount.setPostId(postCountJson.getLong("postId"));
			postCount.setBurningCount(postCountJson.getLong("burningCount"));
			postCount.setCommentsCount(postCountJson.getLong("commentsCount"));
			postCount.setRepostsCount(postCountJson.getLong("repostsCount"));
		}

		return postCount;
	}

	/**
	 * Recursive: the repost is parsed by this same method, and a missing repost gives null.
	 * Because of the recursion the inner post is put into EntityMap before the outer one, so if
	 * the outer parse later throws, the repost stays in the map while the outer post does not.
	 */
	public static Post getPost(JSONObject postJson) throws Exception {
		if (postJson == null) {
			return null;
		}

		Post dmPost = new Post();
		dmPost.setBurningCount(postJson.getLong("burningCount"));
		dmPost.setCommentsCount(postJson.getLong("commentsCount"));
		dmPost.setCreated(postJson.getLong("created"));
		dmPost.setDimensionId(postJson.optLong("dimensionId"));
		dmPost.setLinkUrl(postJson.optString("linkUrl"));
		dmPost.setPicUrls(postJson.optString("picUrls"));
		dmPost.setPostId(postJson.getLong("postId"));
		// A repost of a repost recurses once more for each level of nesting in the JSON.
		dmPost.setRepost(getPost(postJson.optJSONObject("repost")));
		dmPost.setRepostsCount(postJson.getLong("repostsCount"));
		dmPost.setRightGroupId(postJson.getLong("rightGroupId"));
		dmPost.setText(postJson.optString("text"));
		dmPost.setType(postJson.getInt("type"));
		dmPost.setUserId(postJson.getLong("userId"));
		dmPost.setVideoUrl(postJson.optString("videoUrl"));
		dmPost.setBurning(postJson.getBoolean("burning"));
		dmPost.setOriginalType(postJson.getInt("originalType"));
		dmPost.setInitiativeSkillType(postJson.getInt("initiativeSkillType"));
		// nudgers are only sent for skill type 1
		if (dmPost.getInitiativeSkillType() == 1) {
			// Nudgers are parsed with write false, so they are not added to EntityMap.
			dmPost.setNudgers(getUsers(postJson.optJSONArray("nudgers"), false));
		}
		// yn defaults to 1 when absent, while the other optional ints default to 0.
		dmPost.setYn(postJson.optInt("yn", 1));
		dmPost.setDimensionName(postJson.optString("dimensionName"));
		EntityMap.putPost(dmPost);

		return dmPost;
	}

	/**
	 * A null input returns null. All fields are required, and the image is put into EntityMap only
	 * after all of them parse.
	 */
	public static Image getImage(JSONObject postJson) throws Exception {
		if (postJson == null) {
			return null;
		}

		Image image = new Image();
		image.setImageId(postJson.getLong("imageId"));
		image.setImageKey(postJson.getString("imageKey"));
		image.setUserId(postJson.getLong("userId"));
		image.setRepostsCount(postJson.getLong("repostsCount"));
		image.setCommentsCount(postJson.getLong("commentsCount"));
		image.setBurningCount(postJson.getLong("burningCount"));
		image.setCreated(postJson.getLong("created"));
		image.setBurning(postJson.getBoolean("burning"));
		EntityMap.putImage(image);

		return image;
	}

	/**
	 * The level defaults to 1 when absent; the name defaults to empty text and the numbers to 0.
	 * The maxStrenth key is read with that exact spelling.
	 */
	public static UserLevel getUserLevel(JSONObject userLevelJson) {
		if (userLevelJson == null) {
			return null;
		}

		UserLevel userLevel = new UserLevel();
		userLevel.setLevel(userLevelJson.optInt("level", 1));
		userLevel.setName(userLevelJson.optString("name"));
		userLevel.setNeedExperience(userLevelJson.optLong("needExperience"));
		userLevel.setMaxStrenth(userLevelJson.optInt("maxStrenth"));
		userLevel.setStepTime(userLevelJson.optInt("stepTime"));
		return userLevel;
	}

	/**
	 * A null input returns an empty ImageCount without calling EntityMap. burning is set only when
	 * present and non-null, so otherwise the bean default is what updateImageCount receives.
	 */
	public static ImageCount getImageCount(JSONObject jsonObject) throws Exception {
		ImageCount imageCount = new ImageCount();
		if (jsonObject != null) {
			imageCount.setImageId(jsonObject.getLong("imageId"));
			imageCount.setBurningCount(jsonObject.getLong("burningCount"));
			imageCount.setCommentsCount(jsonObject.getLong("commentsCount"));
			imageCount.setRepostsCount(jsonObject.getLong("repostsCount"));
			if (!jsonObject.isNull("burning")) {
				imageCount.setBurning(jsonObject.getBoolean("burning"));
			}

			EntityMap.updateImageCount(imageCount);
		}

		return imageCount;
	}

	/**
	 * A non-object element gives a null input, which returns an empty ImageCount; that empty count
	 * is added rather than skipped.
	 */
	public static List<ImageCount> getImageCounts(JSONArray imageCountJson) {
		List<ImageCount> imageCounts;
		if (imageCountJson == null) {
			imageCounts = new ArrayList<ImageCount>(0);
			return imageCounts;
		} else {
			int size = imageCountJson.length();
			imageCounts = new ArrayList<ImageCount>(size);
		}

		for (int i = 0, size = imageCountJson.length(); i < size; i++) {
			JSONObject countJson = imageCountJson.optJSONObject(i);
			try {
				ImageCount count = getImageCount(countJson);
				imageCounts.add(count);
			} catch (Exception e) {
				Log.e("ServiceLog",
						String.format("Json2BeanUtil.getImageCounts Exception %s , data = %s", e.getMessage(), countJson), e);
			}
		}

		return imageCounts;
	}

	/**
	 * Each element must be an object carrying code, id, level, status, usedReceiveStatus and
	 * userId. Any element that fails is silently dropped with no log, so the result can be shorter
	 * than the array. A null array gives an empty list.
	 */
	public static List<InvitationCode> getInvitationCodes(JSONArray codeJosns) {
		List<InvitationCode> invitationCodes = new ArrayList<InvitationCode>();
		if (codeJosns != null) {
			int count = codeJosns.length();
			for (int i = 0; i < count; i++) {
				try {
					JSONObject codeJson = codeJosns.getJSONObject(i);
					InvitationCode code = new InvitationCode();
					code.setCode(codeJson.getString("code"));
					code.setId(codeJson.getLong("id"));
					code.setLevel(codeJson.getInt("level"));
					code.setReceiveTime(codeJson.optLong("receiveTime"));
					code.setStatus(codeJson.getInt("status"));
					code.setUsedReceiveStatus(codeJson.getInt("usedReceiveStatus"));
					code.setUsedReceiveTime(codeJson.optLong("usedReceiveTime"));
					code.setUsedTime(codeJson.optLong("usedTime"));
					code.setUsedUserIcon(codeJson.optString("usedUserIcon"));
					code.setUsedUserId(codeJson.optLong("usedUserId"));
					code.setUserId(codeJson.getLong("userId"));
					invitationCodes.add(code);
				} catch (Exception e) {

				}
			}
			return invitationCodes;
		}

		return invitationCodes;
	}

	/**
	 * Every field is required, so one missing key drops that task silently. increaseNum is read as
	 * a double and narrowed to float, and status is read as text, not a number.
	 */
	public static List<DailyTask> getDailyTasks(JSONArray JsonArray) {
		List<DailyTask> dailyTasks = new ArrayList<DailyTask>();
		if (JsonArray != null) {
			int count = JsonArray.length();
			for (int i = 0; i < count; i++) {
				try {
					JSONObject dailyTaskJson = JsonArray.getJSONObject(i);
					DailyTask dailyTask = new DailyTask();
					dailyTask.setDetailDescript(dailyTaskJson.getString("detailDescript"));
					dailyTask.setIcon(dailyTaskJson.getString("icon"));
					dailyTask.setIncreaseNum((float) dailyTaskJson.getDouble("increaseNum"));
					dailyTask.setIncreaseType(dailyTaskJson.getInt("increaseType"));
					dailyTask.setProcessDescript(dailyTaskJson.getString("processDescript"));
					dailyTask.setStatus(dailyTaskJson.getString("status"));
					dailyTask.setTaskKey(dailyTaskJson.getString("taskKey"));
					dailyTask.setTaskName(dailyTaskJson.getString("taskName"));
					dailyTasks.add(dailyTask);
				} catch (Exception e) {

				}
			}
			return dailyTasks;
		}

		return dailyTasks;
	}

	/**
	 * A null input returns an IncreaseReward with default values. currentNum and increaseNum
	 * become NaN when missing, and a missing userLevel gives a null level.
	 */
	public static IncreaseReward getIncreaseReward(JSONObject jsonObject) {
		IncreaseReward ir = new IncreaseReward();
		if (jsonObject != null) {
			ir.setCurrentLevel(jsonObject.optInt("currentLevel"));
			ir.setCurrentNum((float) jsonObject.optDouble("currentNum"));
			ir.setIncreaseNum((float) jsonObject.optDouble("increaseNum"));
			ir.setIncreaseType(jsonObject.optInt("increaseType"));
			ir.setUserLevel(Json2BeanUtil.getUserLevel(jsonObject.optJSONObject("userLevel")));
		}

		return ir;
	}

	/**
	 * Copies only the top level of a JSON object string into a HashMap. Nested values stay as
	 * org.json JSONObject or JSONArray instances, and a JSON null stays as JSONObject.NULL. For
	 * example, text of an object with key a holding 1 and key b holding an empty object gives a
	 * map where a is a Number and b is a JSONObject.
	 */
	public static Map<String, Object> getMapForJson(String jsonStr) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);

			Iterator<String> keyIter = jsonObject.keys();
			String key;
			Object value;
			Map<String, Object> valueMap = new HashMap<String, Object>();
			while (keyIter.hasNext()) {
				key = keyIter.next();
				value = jsonObject.get(key);
				valueMap.put(key, value);
			}

			return valueMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after any parse failure, including null or malformed input, so callers must
		// handle null. Empty object text gives an empty map instead.
		return null;
	}

	public static List<Production> getProductions(JSONArray data) {
		List<Production> productions;
		if (data == null) {
			productions = new ArrayList<Production>(0);
			return productions;
		} else {
			int size = data.length();
			productions = new ArrayList<Production>(size);
		}

		for (int i = 0, size = data.length(); i < size; i++) {
			JSONObject uJson = data.optJSONObject(i);
			try {
				Production u = getProduction(uJson);
				productions.add(u);
			} catch (Exception e) {
				Log.e("ServiceLog",
						String.format("Json2BeanUtil.getProductions Exception %s , data = %s", e.getMessage(), uJson), e);
			}
		}

		return productions;
	}

	/**
	 * A null input returns null. The id, the form, type and source text, the author, the weight,
	 * the image key, the status and the name are required. The level comes from the
	 * userProductionLevel key. A missing detailList gives an empty detail list rather than a
	 * failure.
	 */
	public static Production getProduction(JSONObject dataJson) throws Exception {
		if (dataJson == null) {
			return null;
		}

		Production production = new Production();
		production.setId(dataJson.getLong("id"));
		production.setFormString(dataJson.getString("formString"));
		production.setAuthor(dataJson.getString("author"));
		production.setTypeString(dataJson.getString("typeString"));
		production.setWeight(dataJson.getInt("weight"));
		production.setImageKey(dataJson.getString("imageKey"));
		production.setStatus(dataJson.getInt("status"));
		production.setName(dataJson.getString("name"));
		production.setGetWeight(dataJson.optInt("getWeight"));
		production.setIntroduction(dataJson.optString("introduction"));
		production.setSourceString(dataJson.getString("sourceString"));
		production.setDetailList(Json2BeanUtil.getProductionDetails(dataJson.optJSONArray("detailList")));
		production.setBusinessId(dataJson.optLong("businessId"));
		production.setLevel(dataJson.optInt("userProductionLevel"));
		return production;
	}

	/**
	 * Same pattern as getProductions: null gives an empty list, a throwing element is logged and
	 * skipped, and a non-object element is added as null.
	 */
	public static List<ProductionDetail> getProductionDetails(JSONArray data) {
		List<ProductionDetail> productionDetails;
		if (data == null) {
			productionDetails = new ArrayList<ProductionDetail>(0);
			return productionDetails;
		} else {
			int size = data.length();
			productionDetails = new ArrayList<ProductionDetail>(size);
		}

		for (int i = 0, size = data.length(); i < size; i++) {
			JSONObject uJson = data.optJSONObject(i);
			try {
				ProductionDetail u = getProductionDetail(uJson);
				productionDetails.add(u);
			} catch (Exception e) {
				Log.e("ServiceLog",
						String.format("Json2BeanUtil.getProductions Exception %s , data = %s", e.getMessage(), uJson), e);
			}
		}

		return productionDetails;
	}

	/**
	 * isWatched is the only optional field and defaults to 0; every other field throws when
	 * missing.
	 */
	public static ProductionDetail getProductionDetail(JSONObject dataJson) throws Exception {
		if (dataJson == null) {
			return null;
		}

		ProductionDetail productionDetail = new ProductionDetail();
		productionDetail.setId(dataJson.getLong("id"));
		productionDetail.setWeight(dataJson.getInt("weight"));
		productionDetail.setProductionId(dataJson.getLong("productionId"));
		productionDetail.setIsWatched(dataJson.optInt("isWatched"));
		productionDetail.setStatus(dataJson.getInt("status"));
		productionDetail.setName(dataJson.getString("name"));
		productionDetail.setType(dataJson.getInt("type"));
		return productionDetail;
	}

	/**
	 * getQuestion never throws, so the catch here does not fire. A non-object element is added as
	 * null.
	 */
	public static List<Question> getQuestions(JSONArray data) {
		List<Question> questions;
		if (data == null) {
			questions = new ArrayList<Question>(0);
			return questions;
		} else {
			int size = data.length();
			questions = new ArrayList<Question>(size);
		}

		for (int i = 0, size = data.length(); i < size; i++) {
			JSONObject uJson = data.optJSONObject(i);
			try {
				Question question = getQuestion(uJson);
				questions.add(question);
			} catch (Exception e) {
				Log.e("ServiceLog",
						String.format("Json2BeanUtil.getQuestions Exception %s , data = %s", e.getMessage(), uJson), e);
			}
		}

		return questions;
	}

	/**
	 * Every field is optional, so a question always comes back for a non-null input. Its user is
	 * parsed with post2Map false, so the user is not put into EntityMap. If the user fails to
	 * parse, the failure is logged and the question is returned without a user.
	 */
	public static Question getQuestion(JSONObject dataJson) {
		if (dataJson == null) {
			return null;
		}

		Question question = new Question();
		question.setId(dataJson.optLong("id"));
		question.setCorrectAnswer(dataJson.optString("correctAnswer"));
		question.setWrongAnswer1(dataJson.optString("wrongAnswer1"));
		question.setWrongAnswer2(dataJson.optString("wrongAnswer2"));
		question.setWrongAnswer3(dataJson.optString("wrongAnswer3"));
		question.setImageKey(dataJson.optString("imageKey"));
		question.setContent(dataJson.optString("content"));
		question.setProductionId(dataJson.optLong("productionId"));
		question.setDetailId(dataJson.optLong("detailId"));
		question.setDetailName(dataJson.optString("detailName"));
		question.setProductionName(dataJson.optString("productionName"));
		question.setCorrectCount(dataJson.optInt("correctCount"));
		question.setCount1(dataJson.optInt("count1"));
		question.setCount2(dataJson.optInt("count2"));
		question.setCount3(dataJson.optInt("count3"));
		question.setCreateTime(dataJson.optLong("createTime"));

		try {
			question.setUser(getUser(dataJson.optJSONObject("user"), false));
		} catch (Exception e) {
			Log.e("ServiceLog",
					String.format("Json2BeanUtil.getQuestion-getUser Exception %s , data = %s", e.getMessage(), dataJson), e);
		}

		return question;
	}

	/**
	 * The steps run in order inside one try. The first failure stops the rest, and the partly
	 * filled UserDetail is still returned. For example, a missing userStrength makes
	 * getUserStrength throw, so interestDescription is left unset. A null data argument throws at
	 * the first line, and an empty UserDetail comes back.
	 */
	public static UserDetail getUserDetail(JSONObject data) {
		UserDetail userDetail = new UserDetail();
		try {
			// This user, unlike the question and nudger users, is put into EntityMap.
			userDetail.setUser(getUser(data.optJSONObject("user"), true));
			userDetail.setDimensions(getDimensions(data.optJSONArray("dimensions")));
			userDetail.setPost(getPost(data.optJSONObject("post")));
			userDetail.setProductions(getProductions(data.optJSONArray("productions")));
			userDetail.setInterestTags(getInterestTagList(data.optJSONArray("tags")));
			userDetail.setMyselfTags(getInterestTagList(data.optJSONArray("myselfTags")));
			userDetail.setUserStrength(getUserStrength(data.optJSONObject("userStrength")));
			userDetail.setInterestDescription(data.optString("interestDescription"));
		} catch (Exception e) {
			Log.e("ServiceLog",
					String.format("Json2BeanUtil.getUserDetail Exception %s , data = %s", e.getMessage(), data), e);
		}

		return userDetail;
	}

	/**
	 * A null input returns null. Otherwise almost every field is required, and any missing one
	 * throws to the caller with nothing returned. The JSON keys for easy and hard map to the Read
	 * and Master setters. challengeTime and challengeScore fill ChallengeTimes and ChallengePoint.
	 */
	public static AnswerConfig getAnswerConfig(JSONObject dataJson) throws Exception {
		if (dataJson != null) {
			AnswerConfig answerConfig = new AnswerConfig();
			answerConfig.setReadChallengePassNum(dataJson.getInt("easyChallengePassNum"));
			answerConfig.setReadChallengeQuestionNum(dataJson.getInt("easyChallengeQuestionNum"));
			answerConfig.setReadNeedStrength(dataJson.getInt("easyNeedStrength"));
			answerConfig.setMasterChallengePassNum(dataJson.getInt("hardChallengePassNum"));
			answerConfig.setMasterChallengePassTime(dataJson.getInt("hardChallengePassTime"));
			answerConfig.setMasterChallengeQuestionNum(dataJson.getInt("hardChallengeQuestionNum"));
			answerConfig.setMasterNeedStrength(dataJson.getInt("hardNeedStrength"));
			answerConfig.setStrengthWeight(dataJson.getInt("strengthWeight"));
			// getJSONObject throws if userStrength is absent, so getUserStrength always receives
			// an object here.
			answerConfig.setUserStrength(getUserStrength(dataJson.getJSONObject("userStrength")));
			answerConfig.setChallengeTimes(dataJson.getInt("challengeTime"));
			answerConfig.setChallengePoint(dataJson.getInt("challengeScore"));
			answerConfig.setUserTotalWeight(dataJson.getLong("userTotalWeight"));
			answerConfig.setShareKey(dataJson.optString("shareKey"));
			answerConfig.setActivityType(dataJson.optInt("activityType", 0));
			answerConfig.setActivityUrl(dataJson.optString("activityUrl"));

			// The production block and its detailList are required. Each detail is read by hand
			// rather than through getProductionDetail, because it fills AnswerConfigDetail with
			// its own set of required keys.
			JSONObject prodJson = dataJson.getJSONObject("productionResponse");
			answerConfig.setImageKey(prodJson.optString("imageKey"));
			answerConfig.setGetWeight(prodJson.getInt("getWeight"));
			answerConfig.setProductionId(prodJson.getLong("id"));
			answerConfig.setProductionName(prodJson.getString("name"));
			answerConfig.setTotalWeight(prodJson.getInt("weight"));
			answerConfig.setUserProductionLevel(prodJson.getInt("userProductionLevel"));
			answerConfig.setStatus(prodJson.getInt("status"));

			JSONArray detailsJson = prodJson.getJSONArray("detailList");
			List<AnswerConfigDetail> answerConfigDetails = new ArrayList<AnswerConfigDetail>(detailsJson.length());
			for (int i = 0; i < detailsJson.length(); i++) {
				AnswerConfigDetail answerConfigDetail = new AnswerConfigDetail();
				JSONObject detailJson = detailsJson.getJSONObject(i);
				answerConfigDetail.setGetWeight(detailJson.getInt("getWeight"));
				answerConfigDetail.setProductionDetailId(detailJson.getLong("id"));
				answerConfigDetail.setProductionDetailName(detailJson.getString("name"));
				answerConfigDetail.setTotalWeight(detailJson.getInt("weight"));
				answerConfigDetail.setType(detailJson.getInt("type"));
				answerConfigDetail.setStatus(detailJson.getInt("status"));
				answerConfigDetails.add(answerConfigDetail);
			}
			answerConfig.setDetails(answerConfigDetails);

			return answerConfig;
		}

		return null;
	}

	/**
	 * A null input returns null. questionList is read with optJSONArray but then used directly, so
	 * the object must contain that array.
	 */
	public static QuestionChallenge getQuestionChallenge(JSONObject data) {
		if (data != null) {
			QuestionChallenge questionChallenge = new QuestionChallenge();
			questionChallenge.setPassNum(data.optInt("passNum"));
			questionChallenge.setQuestionNum(data.optInt("questionNum"));
			questionChallenge.setOneQuestionScore(data.optInt("oneQuestionScore"));
			questionChallenge.setOneQuestionBaseScore(data.optInt("oneQuestionBaseScore"));
			questionChallenge.setKey(data.optString("key"));

			JSONArray questionJsons = data.optJSONArray("questionList");
			List<Question> questions = new ArrayList<Question>(questionJsons.length());
			for (int i = 0; i < questionJsons.length(); i++) {
				// A non-object element becomes a null entry, because getQuestion returns null for
				// null input.
				questions.add(getQuestion(questionJsons.optJSONObject(i)));
			}
			questionChallenge.setQuestions(questions);

			return questionChallenge;
		}

		return null;
	}

	/**
	 * Non-object elements are skipped, and every field is optional with 0 or empty-text defaults.
	 * A null array gives an empty list.
	 */
	public static List<InterestTag> getInterestTagList(JSONArray dataJsonArray) {
		List<InterestTag> result = new ArrayList<InterestTag>();
		if (dataJsonArray != null) {
			int size = dataJsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject data = dataJsonArray.optJSONObject(i);
				if (data != null) {
					InterestTag dt = new InterestTag();
					dt.setId(data.optLong("id"));
					dt.setName(data.optString("name"));
					dt.setType(data.optInt("type"));
					dt.setWeight(data.optInt("weight"));
					result.add(dt);
				}
			}

			return result;
		}

		return result;
	}

	/**
	 * A null input returns null. The counts default to 0, and a missing topList gives an empty
	 * list.
	 */
	public static RankingList getRankingList(JSONObject dataJson) {
		if (dataJson == null) {
			return null;
		}

		RankingList rankingList = new RankingList();
		rankingList.setTotalCount(dataJson.optInt("totalCount"));
		rankingList.setMyRank(dataJson.optInt("myRank"));

		List<UserRanking> userRankings = new ArrayList<UserRanking>();
		JSONArray jsonArray = dataJson.optJSONArray("topList");
		if (jsonArray != null) {
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject data = jsonArray.optJSONObject(i);
				if (data != null) {

					UserRanking ur;
					try {
						ur = new UserRanking();
						ur.setScore(data.optInt("score"));
						ur.setFirstTime(data.optInt("firstTime"));
						// Ranked users are put into EntityMap. An entry whose user fails to parse
						// is dropped without a log. An entry without a user object is kept with a
						// null user.
						ur.setUser(getUser(data.optJSONObject("user"), true));
						userRankings.add(ur);
					} catch (Exception e) {

					}
				}
			}

		}
		rankingList.setTopList(userRankings);

		return rankingList;
	}

	/**
	 * The steps run in order inside one try, so a failure keeps the earlier fields and skips the
	 * later ones. topUser and masterCount are required and are read last.
	 */
	public static ProductionDetailInfo getProductionDetailInfo(JSONObject data) {
		if (data == null) {
			return null;
		}

		ProductionDetailInfo productionDetailInfo = new ProductionDetailInfo();
		try {
			productionDetailInfo.setCommentCount(data.optLong("commentCount"));
			productionDetailInfo.setProduction(getProduction(data.optJSONObject("production")));

			// commentList is used without a null check. If it is missing, the resulting exception
			// is logged, and topUser and masterCount are left unset.
			productionDetailInfo.setCommentList(buildCommentsAndUpdateUsers(data.optJSONObject("commentList")
					.optJSONObject("data")));
			// Top users are parsed with write false, so they are not put into EntityMap.
			productionDetailInfo.setTopUser(getUsers(data.getJSONArray("topUser"), false));
			productionDetailInfo.setMasterCount(data.getLong("masterCount"));
		} catch (Exception e) {
			Log.e("ServiceLog",
					String.format("Json2BeanUtil.getProductionDetailInfo Exception %s , data = %s", e.getMessage(), data), e);
		}

		return productionDetailInfo;
	}

	/**
	 * The object must hold both a comments array and a users array; if either is missing, an empty
	 * list comes back and no users are registered. Comments carry only a userId, and the matching
	 * users arrive in the separate users array.
	 */
	public static List<Comment> buildCommentsAndUpdateUsers(JSONObject json) {
		List<Comment> userComments;
		if (json == null) {
			userComments = new ArrayList<Comment>(0);
			return userComments;
		}

		JSONArray commentsJson = json.optJSONArray("comments");
		JSONArray usersJson = json.optJSONArray("users");
		if (commentsJson == null || usersJson == null) {
			userComments = new ArrayList<Comment>(0);
			return userComments;
		} else {
			int commentSize = commentsJson.length();
			userComments = new ArrayList<Comment>(commentSize);
		}

		// A comment that throws is logged and skipped, so the result can be shorter than the
		// array.
		for (int i = 0; i < commentsJson.length(); i++) {
			try {
				JSONObject commentJson = commentsJson.getJSONObject(i);
				Comment dc = getComment(commentJson);
				userComments.add(dc);

			} catch (Exception e) {
				Log.e("ServiceLog",
						String.format("CommentBusiness.buildComments Exception %s , data = %s", e.getMessage(), commentsJson), e);
			}
		}

		// getUsers with its default write already puts each user into EntityMap, and putUsers then
		// passes the same list to EntityMap again. This runs only after every comment has been
		// read.
		List<User> users = Json2BeanUtil.getUsers(usersJson);
		EntityMap.putUsers(users);

		return userComments;
	}

	/**
	 * Expects a non-null object. The JSON key burnCount fills burningCount. Every field except
	 * picKey is required.
	 */
	public static Comment getComment(JSONObject commentJson) throws Exception {
		Comment dc = new Comment();
		dc.setBurningCount(commentJson.getLong("burnCount"));
		dc.setBurning(commentJson.getBoolean("burning"));
		dc.setBusinessId(commentJson.getLong("businessId"));
		dc.setBusinessType(commentJson.getInt("businessType"));
		dc.setCommentId(commentJson.getLong("commentId"));
		dc.setCreated(commentJson.getLong("created"));
		dc.setUserId(commentJson.getLong("userId"));

		dc.setText(commentJson.getString("text"));
		dc.setPicKey(commentJson.optString("picKey"));

		return dc;
	}

	/**
	 * getBarrage never returns null, so the null check has no effect on parsed items. A non-object
	 * element makes getBarrage throw a NullPointerException, and that element is logged and
	 * skipped.
	 */
	public static List<Barrage> getBarrages(JSONArray data) {
		List<Barrage> barrages;
		if (data == null) {
			barrages = new ArrayList<Barrage>(0);
			return barrages;
		} else {
			int size = data.length();
			barrages = new ArrayList<Barrage>(size);
		}

		for (int i = 0, size = data.length(); i < size; i++) {
			JSONObject uJson = data.optJSONObject(i);
			try {
				Barrage u = getBarrage(uJson);
				if(u != null){
					barrages.add(u);
				}
			} catch (Exception e) {
				Log.e("ServiceLog",
						String.format("Json2BeanUtil.getNotices Exception %s , data = %s", e.getMessage(), uJson), e);
			}
		}

		return barrages;
	}

	/**
	 * textSize is required in practice: a missing key gives empty text, and Float.parseFloat
	 * throws NumberFormatException, which drops the whole barrage.
	 */
	public static Barrage getBarrage(JSONObject barrageJson) throws Exception {
		Barrage barrage = new Barrage();
		barrage.setText(barrageJson.optString("text"));
		barrage.setDuration(barrageJson.optLong("duration"));
		barrage.setTextSize(Float.parseFloat(barrageJson.optString("textSize")));
		barrage.setTextColor(barrageJson.optInt("textColor"));
		barrage.setType(barrageJson.optInt("type"));
		barrage.setTime(barrageJson.optLong("time"));
		// Lines stay unset when the array is missing or empty. The cast of each element to String
		// throws ClassCastException for a non-text element, so one bad line drops the whole
		// barrage.
		JSONArray linesArray = barrageJson.optJSONArray("lines");
		if(linesArray != null && linesArray.length() > 0){
			String[] lines = new String[linesArray.length()];
			for(int i = 0;i< linesArray.length();i++){
				String line = (String)linesArray.get(i);
				lines[i] = line;
			}
			barrage.setLines(lines);
		}

		return barrage;
	}
}
