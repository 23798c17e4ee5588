// Part of the server stand-in (stubs/backend): the app's server cannot be had, so this answers its calls on this machine.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The calls of works and rankings (G). The works are Data.productions (seed "productions"); what a
 * user has done in a work is Data.standings, which the question calls (H) write: a work shows in a
 * user's list once the user has a standing in it, and the masters rank by its rounds and score.
 */
class ProductionCalls {

	static void register(Backend backend) {
		Data data = backend.data;
		backend.on("production/user/get", req -> {
			long min = req.num("minUserProductionId", 0);
			long max = req.num("maxUserProductionId", Long.MAX_VALUE);
			return page(data, req.num("targetUserId"), false, min, max, (int) req.num("size", 15));
		});
		backend.on("user/master/list", req -> {
			long min = req.num("minId", 0);
			long max = req.num("maxId", Long.MAX_VALUE);
			return page(data, req.num("targetUserId"), true, min, max, (int) req.num("size", 15));
		});
		backend.on("production/all", req -> {
			// newest works first; minId is the oldest one shown, and a page goes on below it
			long below = req.num("minId", Long.MAX_VALUE);
			JSONArray works = new JSONArray();
			for (long id : new TreeMap<>(data.productions).descendingKeySet()) {
				if (id < below && works.length() < req.num("size", 15)) {
					works.put(view(data, id, req.userId));
				}
			}
			return works;
		});
		backend.on("production/query", req -> {
			String keywords = req.str("keywords").trim().toLowerCase();
			long above = req.num("minProductionId", 0);
			JSONArray works = new JSONArray();
			for (JSONObject work : new TreeMap<>(data.productions).values()) {
				if (work.getLong("id") > above && works.length() < req.num("size", 15)
						&& (work.getString("name").toLowerCase().contains(keywords) || work.getString("author").toLowerCase().contains(keywords))) {
					works.put(view(data, work.getLong("id"), req.userId));
				}
			}
			return works;
		});
		backend.on("recommend/production/hot/new", req -> new JSONObject()
				.put("hotProductions", views(data, hot(data), req.userId))
				.put("newCanPlay", views(data, newest(data, 10), req.userId)));
		backend.on("production/lib/all", req -> new JSONObject()
				.put("hotProductions", views(data, hot(data), req.userId))
				.put("newCanPlay", views(data, newest(data, 10), req.userId))
				.put("newCanMaster", views(data, newest(data, -10), req.userId))
				.put("rewardProductions", views(data, newest(data, 0), req.userId)));
		backend.on("production/detail/get", req -> {
			long productionId = work(data, req.num("productionId"));
			List<Long> masters = masters(data, productionId);
			JSONArray topUsers = new JSONArray();
			for (int i = 0; i < masters.size() && i < 3; i++) {
				topUsers.put(data.userJson(masters.get(i), req.userId));
			}
			// the work's comments (C's, business type 3), newest three
			TreeMap<Long, JSONObject> all = new TreeMap<>(Collections.reverseOrder());
			for (JSONObject comment : data.comments.values()) {
				if (comment.getInt("businessType") == 3 && comment.getLong("businessId") == productionId) {
					all.put(comment.getLong("commentId"), comment);
				}
			}
			JSONArray comments = new JSONArray();
			JSONArray authors = new JSONArray();
			for (JSONObject comment : all.values()) {
				if (comments.length() < 3) {
					comments.put(new JSONObject(comment.toString()).put("burning", Data.holds(comment.optJSONArray("burners"), req.userId)));
					authors.put(data.userJson(comment.getLong("userId"), req.userId));
				}
			}
			return new JSONObject().put("production", view(data, productionId, req.userId))
					.put("commentCount", all.size())
					.put("commentList", new JSONObject().put("data", new JSONObject().put("comments", comments).put("users", authors)))
					.put("topUser", topUsers).put("masterCount", masters.size());
		});
		backend.on("production/master/get", req -> {
			long productionId = work(data, req.num("productionId"));
			return ranking(data, productionId, masters(data, productionId), req);
		});
		backend.on("production/master/total/get", req -> {
			long productionId = work(data, req.num("productionId"));
			List<Long> scorers = new ArrayList<>();
			for (Map.Entry<Long, Map<Long, JSONObject>> user : data.standings.entrySet()) {
				JSONObject standing = user.getValue().get(productionId);
				if (standing != null && standing.getInt("score") > 0) {
					scorers.add(user.getKey());
				}
			}
			// highest score first; between equal scores, who got there first
			Collections.sort(scorers, Comparator.comparingInt((Long u) -> -standing(data, u, productionId).optInt("score"))
					.thenComparingLong(u -> standing(data, u, productionId).optLong("id")));
			return ranking(data, productionId, scorers, req);
		});
	}

	/**
	 * A work as the user sees it: QuestionCalls.production's progress (getWeight, isWatched),
	 * level and status from the question bank, and the user's business id.
	 */
	static JSONObject view(Data data, long productionId, long userId) throws JSONException {
		return QuestionCalls.production(data, userId, data.productions.get(productionId))
				.put("businessId", standing(data, userId, productionId).optLong("id"));
	}

	private static JSONArray views(Data data, List<Long> ids, long userId) throws JSONException {
		JSONArray works = new JSONArray();
		for (long id : ids) {
			works.put(view(data, id, userId));
		}
		return works;
	}

	private static JSONObject standing(Data data, long userId, long productionId) {
		Map<Long, JSONObject> byWork = data.standings.get(userId);
		JSONObject standing = byWork == null ? null : byWork.get(productionId);
		return standing == null ? new JSONObject() : standing;
	}

	private static long work(Data data, long productionId) throws Backend.Failure {
		if (!data.productions.containsKey(productionId)) {
			throw new Backend.Failure(-30001, "作品不存在");
		}
		return productionId;
	}

	/** A user's works (or the works the user is master of), newest first, between the two business ids. */
	private static JSONArray page(Data data, long userId, boolean mastered, long min, long max, int size) throws JSONException {
		Map<Long, Long> works = new TreeMap<>(Collections.reverseOrder());
		Map<Long, JSONObject> byWork = data.standings.get(userId);
		for (Map.Entry<Long, JSONObject> standing : byWork == null ? Collections.<Map.Entry<Long, JSONObject>>emptySet() : byWork.entrySet()) {
			long id = standing.getValue().getLong("id");
			if (id > min && id < max && (!mastered || standing.getValue().getInt("level") == 1)) {
				works.put(id, standing.getKey());
			}
		}
		JSONArray page = new JSONArray();
		for (long productionId : works.values()) {
			if (page.length() < size) {
				page.put(view(data, productionId, userId));
			}
		}
		return page;
	}

	/** The works most users have a standing in (then by id), at most nine. */
	private static List<Long> hot(Data data) {
		List<Long> ids = new ArrayList<>(new TreeMap<>(data.productions).keySet());
		Collections.sort(ids, Comparator.comparingInt((Long id) -> -players(data, id)));
		return ids.subList(0, Math.min(9, ids.size()));
	}

	private static int players(Data data, long productionId) {
		int players = 0;
		for (Map<Long, JSONObject> byWork : data.standings.values()) {
			players += byWork.containsKey(productionId) ? 1 : 0;
		}
		return players;
	}

	/**
	 * The newest works (highest id first), at most nine, with a detail of the given status (10:
	 * read challenge open, 0: waiting for questions), or with the master challenge open (-10),
	 * as QuestionCalls.production counts them from the question bank.
	 */
	private static List<Long> newest(Data data, int status) throws JSONException {
		List<Long> ids = new ArrayList<>();
		for (JSONObject stored : new TreeMap<>(data.productions).descendingMap().values()) {
			JSONObject work = QuestionCalls.production(data, 0, stored);
			boolean match = status == -10 && work.getInt("status") == 10;
			JSONArray details = work.getJSONArray("detailList");
			for (int i = 0; status != -10 && i < details.length(); i++) {
				match |= details.getJSONObject(i).getInt("status") == status;
			}
			if (match && ids.size() < 9) {
				ids.add(work.getLong("id"));
			}
		}
		return ids;
	}

	/** The masters of a work: fewest rounds to become master first, then the higher score. */
	private static List<Long> masters(Data data, long productionId) {
		List<Long> masters = new ArrayList<>();
		for (Map.Entry<Long, Map<Long, JSONObject>> user : data.standings.entrySet()) {
			JSONObject standing = user.getValue().get(productionId);
			if (standing != null && standing.optInt("level") == 1) {
				masters.add(user.getKey());
			}
		}
		Collections.sort(masters, Comparator.comparingInt((Long u) -> standing(data, u, productionId).optInt("masterRounds"))
				.thenComparingInt(u -> -standing(data, u, productionId).optInt("score"))
				.thenComparingLong(u -> u));
		return masters;
	}

	/** One page (0-based "page" of "size") of a ranked list, with its full count and the viewer's place (0: not ranked). */
	private static JSONObject ranking(Data data, long productionId, List<Long> ranked, Backend.Req req) throws Exception {
		int size = (int) req.num("size");
		int from = (int) req.num("page") * size;
		JSONArray top = new JSONArray();
		for (int i = from; i < ranked.size() && i < from + size; i++) {
			JSONObject standing = standing(data, ranked.get(i), productionId);
			top.put(new JSONObject().put("score", standing.optInt("score")).put("firstTime", standing.optInt("masterRounds"))
					.put("user", data.userJson(ranked.get(i), req.userId)));
		}
		return new JSONObject().put("totalCount", ranked.size()).put("myRank", ranked.indexOf(req.userId) + 1).put("topList", top);
	}
}
