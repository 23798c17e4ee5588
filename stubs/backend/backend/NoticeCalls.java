// Part of the server stand-in (stubs/backend): the app's server cannot be had, so this answers its calls on this machine.
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The calls of notices, messages and settings (F). Notices are made by Data.addNotice. Chat
 * messages (push/message/send) go to the receiver's chat connection, which the app's push-chat
 * client (com.zaldara.cim) holds as a long poll: GET cim/poll?account=user-ID answers a JSON array
 * of {"id","type","title","content","sender","receiver","timestamp"}, waiting a little while none
 * is queued.
 */
public class NoticeCalls {

	private static final int[] PRIVILEGE_IDS = {100101, 100102, 100103};
	private static final Map<String, BlockingQueue<JSONObject>> chats = new ConcurrentHashMap<>();

	static void register(Backend backend) {
		Data data = backend.data;
		// task keys rewarded, by user, and the day (of the year) they were
		Map<Long, Map<String, Integer>> rewarded = new ConcurrentHashMap<>();
		// the day each user last sent a private message
		Map<Long, Integer> messaged = new ConcurrentHashMap<>();
		// invitation codes by user, newest last; users whose application waits for review
		Map<Long, List<JSONObject>> codes = new ConcurrentHashMap<>();
		Set<Long> applied = ConcurrentHashMap.newKeySet();
		try {
			JSONArray seedCodes = data.seed.optJSONArray("invitationCodes");
			for (int i = 0; seedCodes != null && i < seedCodes.length(); i++) {
				JSONObject seedCode = seedCodes.getJSONObject(i);
				long owner = data.userByField("email", seedCode.getString("email")).getLong("userId");
				codes.computeIfAbsent(owner, id -> new ArrayList<>()).add(new JSONObject().put("id", data.nextId())
						.put("code", seedCode.getString("code")).put("userId", owner).put("level", 1).put("status", 0)
						.put("usedReceiveStatus", 0));
			}
		} catch (JSONException e) {
			throw new IllegalStateException("seed data", e);
		}

		backend.on("notice/get", req -> {
			long status = req.num("status", 0), min = req.num("minNoticeId", 0), max = req.num("maxNoticeId", 0);
			JSONArray page = new JSONArray();
			List<JSONObject> mine = new ArrayList<>(data.notices.getOrDefault(req.userId, Collections.emptyList()));
			Collections.reverse(mine);
			for (JSONObject notice : mine) {
				long id = notice.getLong("noticeId");
				if (notice.getInt("status") == status && id > min && (max == 0 || id < max) && page.length() < req.num("pageSize", 25)) {
					page.put(notice);
				}
			}
			return page;
		});
		backend.on("notice/read", req -> {
			notice(data, req.userId, req.num("noticeId")).put("status", 1);
			return null;
		});
		backend.on("notice/message/send", req -> {
			long target = req.num("targetUserId");
			String content = req.str("content").trim();
			if (!data.users.containsKey(target) || target == req.userId) {
				throw new Backend.Failure(-30001, "用户不存在");
			}
			if (content.isEmpty()) {
				throw new Backend.Failure(-10001, "私信内容不能为空");
			}
			data.addNotice(target, req.userId, Data.NOTICE_MESSAGE, req.userId, "给你发了一条私信", content, null);
			messaged.put(req.userId, today());
			return null;
		});
		backend.on("push/message/send", req -> {
			long target = req.num("targetId");
			if (!data.users.containsKey(target)) {
				throw new Backend.Failure(-30001, "用户不存在");
			}
			deliver(data, req.userId, target, req.str("type"), req.str("content"));
			return null;
		});
		backend.on("privilege/get", req -> {
			Map<Integer, Integer> mine = data.privileges.getOrDefault(req.num("bid"), new TreeMap<>());
			JSONArray privileges = new JSONArray();
			for (int pid : PRIVILEGE_IDS) {
				privileges.put(new JSONObject().put("id", pid).put("value", mine.getOrDefault(pid, 1)));
			}
			return new JSONObject().put("privileges", privileges);
		});
		backend.on("privilege/set", req -> {
			long value = req.num("value");
			if (req.num("bid") != req.userId || value < 1 || value > 3) {
				throw new Backend.Failure(-10001, "参数有误");
			}
			data.privileges.computeIfAbsent(req.userId, id -> new ConcurrentHashMap<>()).put((int) req.num("pid"), (int) value);
			return null;
		});
		backend.on("daily/tasks/get", req -> tasks(data, req.userId, rewarded, messaged));
		backend.on("daily/tasks/reward", req -> {
			String key = req.str("key");
			JSONObject task = null;
			JSONArray tasks = tasks(data, req.userId, rewarded, messaged);
			for (int i = 0; i < tasks.length(); i++) {
				task = key.equals(tasks.getJSONObject(i).getString("taskKey")) ? tasks.getJSONObject(i) : task;
			}
			if (task == null || !"1".equals(task.getString("status"))) {
				throw new Backend.Failure(-40001, task == null ? "任务不存在" : "任务未完成或已领取");
			}
			rewarded.computeIfAbsent(req.userId, id -> new ConcurrentHashMap<>()).put(key, today());
			JSONObject user = req.user;
			int gain = task.getInt("increaseNum");
			long experience = user.getLong("experience") + gain;
			int level = user.getInt("level");
			for (; experience >= 100L * level; level++) {
				experience -= 100L * level;
			}
			user.put("experience", experience).put("level", level).put("totalExperience", user.getLong("totalExperience") + gain);
			JSONObject increase = new JSONObject().put("increaseType", 1).put("increaseNum", gain).put("currentNum", experience)
					.put("currentLevel", level).put("userLevel", data.userJson(req.userId, req.userId).getJSONObject("userLevel"));
			return new JSONObject().put("tasks", tasks(data, req.userId, rewarded, messaged)).put("increase", increase);
		});
		backend.on("user/invitationcode/get", req -> {
			long minId = req.num("minId", 0);
			JSONArray page = new JSONArray();
			List<JSONObject> mine = new ArrayList<>(codes.getOrDefault(req.userId, Collections.emptyList()));
			Collections.reverse(mine);
			for (JSONObject code : mine) {
				if ((minId == 0 || code.getLong("id") < minId) && page.length() < req.num("pageSize", 20)) {
					page.put(code);
				}
			}
			return page;
		});
		backend.on("user/invitationcode/apply", req -> {
			if (!applied.add(req.userId)) {
				throw new Backend.Failure(-40002, "你已申请过邀请码，请耐心等待审核");
			}
			return null;
		});
		backend.onHeartbeat((req, heartbeat) -> {
			long last = req.num("lastMessageId", 0);
			JSONArray unread = new JSONArray();
			List<JSONObject> mine = new ArrayList<>(data.notices.getOrDefault(req.userId, Collections.emptyList()));
			Collections.reverse(mine);
			for (JSONObject notice : mine) {
				if (notice.getInt("status") == 0 && notice.getLong("noticeId") > last && unread.length() < 25) {
					unread.put(notice);
				}
			}
			int done = 0;
			JSONArray tasks = tasks(data, req.userId, rewarded, messaged);
			for (int i = 0; i < tasks.length(); i++) {
				done += "1".equals(tasks.getJSONObject(i).getString("status")) ? 1 : 0;
			}
			heartbeat.put("notices", unread).put("dailyTaskDoneCount", done);
		});
		backend.server.createContext("/cim/", NoticeCalls::poll);
	}

	private static JSONObject notice(Data data, long userId, long noticeId) throws Backend.Failure, JSONException {
		for (JSONObject notice : data.notices.getOrDefault(userId, Collections.emptyList())) {
			if (notice.getLong("noticeId") == noticeId) {
				return notice;
			}
		}
		throw new Backend.Failure(-30002, "通知不存在");
	}

	/**
	 * The daily tasks of seed.json for a user, status "0" not done, "1" done and its reward waiting,
	 * "2" rewarded today. Signing in (the user has a session) does "login"; a private message sent
	 * today does "message".
	 */
	private static JSONArray tasks(Data data, long userId, Map<Long, Map<String, Integer>> rewarded,
			Map<Long, Integer> messaged) throws JSONException {
		JSONArray seedTasks = data.seed.getJSONArray("dailyTasks");
		JSONArray tasks = new JSONArray();
		for (int i = 0; i < seedTasks.length(); i++) {
			JSONObject task = new JSONObject(seedTasks.getJSONObject(i).toString());
			String key = task.getString("taskKey");
			boolean done = "login".equals(key) ? data.tokens.containsKey(userId)
					: "message".equals(key) && Integer.valueOf(today()).equals(messaged.get(userId));
			boolean paid = Integer.valueOf(today()).equals(rewarded.getOrDefault(userId, Collections.emptyMap()).get(key));
			task.put("status", paid ? "2" : done ? "1" : "0").put("processDescript", paid ? "已领取" : done ? "领取奖励" : "未完成");
			tasks.put(task);
		}
		return tasks;
	}

	private static int today() {
		return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
	}

	/** Queues a chat message from one user to another's chat connection. */
	public static void deliver(Data data, long senderId, long receiverId, String type, String content) throws JSONException {
		chat("user-" + receiverId).add(new JSONObject().put("id", String.valueOf(data.nextId())).put("type", type)
				.put("title", "").put("content", content).put("sender", "user-" + senderId)
				.put("receiver", "user-" + receiverId).put("timestamp", System.currentTimeMillis()));
	}

	private static BlockingQueue<JSONObject> chat(String account) {
		return chats.computeIfAbsent(account, a -> new LinkedBlockingQueue<JSONObject>());
	}

	private static void poll(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String account = URLDecoder.decode(String.valueOf(query).replaceAll(".*account=([^&]*).*", "$1"), "UTF-8");
		JSONArray answer = new JSONArray();
		try {
			for (JSONObject message = chat(account).poll(2, TimeUnit.SECONDS); message != null; message = chat(account).poll()) {
				answer.put(message);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
