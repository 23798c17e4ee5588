// Part of the server stand-in (stubs/backend): the app's server cannot be had, so this answers its calls on this machine.
package backend;

import com.zaldara.gundam.util.SecurityUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Sign-in, registration and the signed-in user's own calls. Also the hot users and following a
 * list of them (RecommendFollowActivity), which the people calls (E) use as well. A third-party
 * account is kept in its user record as "thirdParty": "type:uid"; a reset-password mail as
 * "repasswordApplied" (the time it was sent).
 */
class AccountCalls {

	/** The platform of each third-party type the app sends (1 Sina, 2 QQ, 3 WeChat), as the social service names it. */
	private static final String[] PLATFORMS = {"", "sina", "qq", "weixin"};

	static void register(Backend backend) {
		Data data = backend.data;

		backend.onOpen("account/code/check", req -> {
			checkCode(data, req.str("code"));
			return null;
		});

		backend.onOpen("account/email/check", req -> {
			checkEmail(data, req.str("email"));
			return null;
		});

		backend.onOpen("account/nickname/check", req -> {
			checkNickname(data, req.str("nickname"));
			return null;
		});

		backend.onOpen("account/register", req -> {
			checkCode(data, req.str("invitationCode"));
			checkEmail(data, req.str("email"));
			checkNickname(data, req.str("nickName"));
			String password = plain(req.str("password"));
			if (password.length() < 6 || password.length() > 20) {
				throw new Backend.Failure(-20008, "密码要输入6-20字符");
			}
			synchronized (data) {
				checkEmail(data, req.str("email"));
				checkNickname(data, req.str("nickName"));
				return session(data, data.addUser(req.str("email").trim(), req.str("nickName").trim(), password));
			}
		});

		backend.onOpen("account/login/thirdParty", req -> {
			JSONObject user = data.userByField("thirdParty", thirdPartyKey(req));
			if (user == null) {
				throw new Backend.Failure(-20101, "该账号尚未注册");
			}
			return session(data, user.getLong("userId"));
		});

		// Sent as multipart by xUtils, signed with whatever token the app holds before it has one.
		backend.onUnsigned("account/register/thirdParty", req -> {
			String key = thirdPartyKey(req);
			byte[] avatar = req.files.get("file");
			if (avatar == null || avatar.length == 0) {
				throw new Backend.Failure(-10001, "请选择头像");
			}
			synchronized (data) {
				if (data.userByField("thirdParty", key) != null) {
					throw new Backend.Failure(-20102, "该账号已经注册过了");
				}
				checkNickname(data, req.str("nickName"));
				long id = data.addUser("", req.str("nickName").trim(), UUID.randomUUID().toString());
				data.users.get(id).put("thirdParty", key).put("userIcon", data.store(avatar));
				return session(data, id);
			}
		});

		backend.onOpen("account/repassword/apply", req -> {
			JSONObject user = data.userByField("email", req.str("email"));
			if (user == null) {
				throw new Backend.Failure(-20015, "不存在对应的账号");
			}
			user.put("repasswordApplied", System.currentTimeMillis());
			return null;
		});

		backend.on("account/password/update", req -> {
			if (!data.passwords.get(req.userId).equals(plain(req.str("oldPassword")))) {
				throw new Backend.Failure(-20005, "原密码错误");
			}
			data.passwords.put(req.userId, plain(req.str("newPassword")));
			return session(data, req.userId);
		});

		backend.on("account/logout", req -> {
			data.tokens.remove(req.userId);
			return null;
		});

		backend.onOpen("question/get/register", req -> {
			JSONObject quiz = data.seed.getJSONObject("registerQuiz");
			List<Object> questions = new ArrayList<>();
			for (int i = 0; i < quiz.getJSONArray("questions").length(); i++) {
				questions.add(quiz.getJSONArray("questions").get(i));
			}
			Collections.shuffle(questions);
			int count = quiz.getInt("questionNum");
			return new JSONObject().put("questionNum", count).put("passNum", quiz.getInt("passNum"))
					.put("oneQuestionScore", quiz.getInt("oneQuestionScore"))
					.put("oneQuestionBaseScore", quiz.getInt("oneQuestionBaseScore"))
					.put("key", UUID.randomUUID().toString())
					.put("questionList", new JSONArray(questions.subList(0, Math.min(count, questions.size()))));
		});

		// Answered before registration, signed with whatever token the app holds. The answers come
		// as "questionId,optionId|...", where option 100 is the correct answer.
		backend.onUnsigned("account/register/question", req -> {
			int correct = 0;
			for (String answer : req.str("userAnswers").split("\\|")) {
				if (answer.endsWith(",100")) {
					correct++;
				}
			}
			boolean pass = correct >= data.seed.getJSONObject("registerQuiz").getInt("passNum");
			if (pass != Boolean.parseBoolean(req.str("pass"))) {
				throw new Backend.Failure(-20089, "答题结果有误");
			}
			return null;
		});

		backend.on("tag/get", req -> {
			JSONArray all = data.seed.getJSONArray("tags");
			List<JSONObject> hot = new ArrayList<>();
			for (int i = 0; i < all.length(); i++) {
				hot.add(all.getJSONObject(i));
			}
			hot.sort((a, b) -> b.optInt("weight") - a.optInt("weight"));
			return new JSONObject().put("hotTags", Backend.array(hot.subList(0, Math.min(8, hot.size())))).put("allTags", all);
		});

		backend.on("user/tag/add", req -> {
			List<Long> ids = new ArrayList<>();
			for (String id : req.str("tagIds").split(",")) {
				long tagId = Long.parseLong(id.trim());
				if (!tagExists(data, tagId)) {
					throw new Backend.Failure(-20030, "标签不存在");
				}
				ids.add(tagId);
			}
			if (ids.size() < 5 || ids.size() > 9) {
				throw new Backend.Failure(-20031, "请选择5-9个兴趣标签哦");
			}
			data.userTags.get(req.userId).clear();
			data.userTags.get(req.userId).addAll(ids);
			return null;
		});

		// The most followed users the viewer does not follow yet, the viewer left out.
		backend.on("hot/user/get", req -> {
			List<JSONObject> hot = new ArrayList<>();
			for (long id : data.users.keySet()) {
				if (id != req.userId && !data.following.get(req.userId).containsKey(id)) {
					hot.add(data.userJson(id, req.userId));
				}
			}
			hot.sort((a, b) -> Long.compare(b.optLong("followersCount"), a.optLong("followersCount")));
			return Backend.array(hot.subList(0, Math.min(30, hot.size())));
		});

		// Follows each user of "followingIds"; -20061 when one of them was followed already.
		backend.on("following/addList", req -> {
			boolean followedAlready = false;
			for (String id : req.str("followingIds").split(",")) {
				long target = Long.parseLong(id.trim());
				if (!data.users.containsKey(target) || target == req.userId) {
					throw new Backend.Failure(-20040, "用户不存在");
				}
				if (data.following.get(req.userId).containsKey(target)) {
					followedAlready = true;
				} else {
					data.follow(req.userId, target);
				}
			}
			if (followedAlready) {
				throw new Backend.Failure(-20061, "已经关注过了");
			}
			return null;
		});

		backend.onOpen("account/login", req -> {
			JSONObject user = data.userByField("email", req.str("email"));
			if (user == null || !data.passwords.get(user.getLong("userId")).equals(plain(req.str("password")))) {
				throw new Backend.Failure(-20002, "账号或密码错误");
			}
			return session(data, user.getLong("userId"));
		});

		backend.on("user/get", req -> data.userJson(req.num("targetUserId", req.userId), req.userId));

		backend.on("user/heartbeat", req -> {
			JSONObject user = data.userJson(req.userId, req.userId);
			data.followersSeen.put(req.userId, req.num("lastFollowersBusinessId", 0));
			int newFollowers = data.newFollowerCount(req.userId);
			JSONObject heartbeat = new JSONObject()
					.put("newFollowersCount", newFollowers)
					.put("postsCount", user.getLong("postsCount"))
					.put("followingCount", user.getLong("followingCount"))
					.put("followersCount", user.getLong("followersCount"))
					.put("userLevel", user.getJSONObject("userLevel"))
					.put("notices", new JSONArray());
			for (Backend.HeartbeatPart part : backend.heartbeatParts) {
				part.add(req, heartbeat);
			}
			return heartbeat;
		});
	}

	/**
	 * A code of seed "registerCodes" (the first is the one the app sends once the signup quiz is
	 * passed) or one of the users' codes of seed "invitationCodes".
	 */
	private static void checkCode(Data data, String code) throws Exception {
		JSONArray codes = new JSONArray(data.seed.getJSONArray("registerCodes").toString());
		JSONArray userCodes = data.seed.optJSONArray("invitationCodes");
		for (int i = 0; userCodes != null && i < userCodes.length(); i++) {
			codes.put(userCodes.getJSONObject(i).getString("code"));
		}
		for (int i = 0; i < codes.length(); i++) {
			if (codes.getString(i).equalsIgnoreCase(code.trim())) {
				return;
			}
		}
		throw new Backend.Failure(-20010, "邀请码无效");
	}

	private static void checkEmail(Data data, String email) throws Backend.Failure {
		if (!email.trim().matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
			throw new Backend.Failure(-20004, "电子邮箱地址格式有误");
		}
		if (data.userByField("email", email.trim()) != null) {
			throw new Backend.Failure(-20003, "该邮箱已被注册");
		}
	}

	private static void checkNickname(Data data, String nickName) throws Backend.Failure {
		if (nickName.trim().isEmpty()) {
			throw new Backend.Failure(-20006, "请输入昵称");
		}
		if (data.userByField("nickName", nickName.trim()) != null) {
			throw new Backend.Failure(-20009, "该昵称已被使用");
		}
	}

	/** "type:uid" of a third-party sign-in, once its access token is the one the social service gave. */
	private static String thirdPartyKey(Backend.Req req) throws Backend.Failure {
		int type = (int) req.num("type");
		String uid = req.str("uid");
		if (type < 1 || type >= PLATFORMS.length || !req.str("accessToken").equals(PLATFORMS[type] + "-" + uid)) {
			throw new Backend.Failure(-20100, "第三方授权失败");
		}
		return type + ":" + uid;
	}

	private static boolean tagExists(Data data, long tagId) throws JSONException {
		JSONArray tags = data.seed.getJSONArray("tags");
		for (int i = 0; i < tags.length(); i++) {
			if (tags.getJSONObject(i).getLong("id") == tagId) {
				return true;
			}
		}
		return false;
	}

	/** A new token for the user, answered with the user as account/login answers it. */
	static JSONObject session(Data data, long userId) throws JSONException {
		String token = UUID.randomUUID().toString();
		data.tokens.put(userId, token);
		return data.userJson(userId, userId).put("token", token).put("loginTime", System.currentTimeMillis());
	}

	/** A password as the app sends it, through SecurityUtil.encrypt. */
	static String plain(String securityPassword) throws Backend.Failure {
		try {
			return SecurityUtil.decrypt(securityPassword);
		} catch (Exception e) {
			throw new Backend.Failure(-20002, "账号或密码错误");
		}
	}
}
