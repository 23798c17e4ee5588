package backend;

import com.zaldara.gundam.util.SecurityUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/** Sign-in and the signed-in user's own calls. */
class AccountCalls {

	static void register(Backend backend) {
		Data data = backend.data;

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
			long lastFollowersBusinessId = req.num("lastFollowersBusinessId", 0);
			int newFollowers = 0;
			for (long businessId : data.followersOf(req.userId).keySet()) {
				if (businessId > lastFollowersBusinessId) {
					newFollowers++;
				}
			}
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
