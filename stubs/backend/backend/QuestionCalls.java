// Part of the server stand-in (stubs/backend): the app's server cannot be had, so this answers its calls on this machine.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The calls of quizzes and questions (H). A question a user adds waits for review and joins the
 * bank when another user passes it; challenges take their questions from the bank, spend strength
 * and are scored on submit from the answers given (AnswerActivity's rule: a right answer is worth
 * the base score plus the reward share of the 10 s left). Passed read challenges mark a detail of
 * the work watched, master challenges add up score and make the user master of the work after
 * HARD_PASS_TIME passed rounds (Data.standings, read by the works lists and rankings; the passed
 * master rounds are kept there as "passedRounds"). A work with an "activityPath" runs an activity
 * (activityType 1): the result screen opens that page of this server.
 */
class QuestionCalls {

	static final int EASY_QUESTION_NUM = 2, EASY_PASS_NUM = 2, EASY_STRENGTH = 10;
	static final int HARD_QUESTION_NUM = 4, HARD_PASS_NUM = 3, HARD_PASS_TIME = 2, HARD_STRENGTH = 20;
	static final int ONE_QUESTION_SCORE = 100, ONE_QUESTION_BASE_SCORE = 50, ANSWER_MILLIS = 10000;
	static final int WAITING = 0, IN_BANK = 10, REJECTED = -1;
	static final int CORRECT_OPTION = 100;

	static void register(Backend backend) {
		Data data = backend.data;
		try {
			JSONArray seedQuestions = data.seed.optJSONArray("questions");
			for (int i = 0; seedQuestions != null && i < seedQuestions.length(); i++) {
				JSONObject question = new JSONObject(seedQuestions.getJSONObject(i).toString());
				long author = data.userByField("email", question.getString("author")).getLong("userId");
				question.remove("author");
				store(data, question.put("userId", author).put("status", IN_BANK));
			}
		} catch (JSONException e) {
			throw new IllegalStateException("seed questions", e);
		}

		backend.onHeartbeat((req, heartbeat) -> heartbeat.put("userStrength", data.strength(req.userId)));

		backend.on("production/user/detail", req -> answerConfig(backend, req.userId, work(data, req.num("productionId"))));

		backend.on("question/get", req -> {
			JSONObject work = work(data, req.num("productionId"));
			boolean master = req.num("level") == 1;
			long detailId = master ? 0 : req.num("details", 0);
			if (!data.spendStrength(req.userId, master ? HARD_STRENGTH : EASY_STRENGTH)) {
				throw new Backend.Failure(-20080, "当前体力不足");
			}
			List<JSONObject> bank = bank(data, work.getLong("id"), detailId);
			Collections.shuffle(bank);
			int num = master ? HARD_QUESTION_NUM : EASY_QUESTION_NUM;
			JSONArray list = new JSONArray();
			for (JSONObject question : bank.subList(0, Math.min(num, bank.size()))) {
				list.put(shown(data, question, req.userId));
			}
			return new JSONObject().put("questionNum", num).put("passNum", master ? HARD_PASS_NUM : EASY_PASS_NUM)
					.put("oneQuestionScore", ONE_QUESTION_SCORE).put("oneQuestionBaseScore", ONE_QUESTION_BASE_SCORE)
					.put("key", Long.toString(data.nextId())).put("questionList", list);
		});

		backend.on("question/answer/submit", req -> {
			JSONObject work = work(data, req.num("productionId"));
			boolean master = req.num("level") == 1;
			int correct = 0, score = 0, count = 0;
			for (String answer : req.str("userAnswers").split("\\|")) {
				String[] fields = answer.split(",");
				JSONObject question = fields.length < 4 ? null : data.questions.get(Long.parseLong(fields[0]));
				if (question == null) {
					continue;
				}
				count++;
				int option = Integer.parseInt(fields[1]);
				if (option == CORRECT_OPTION) {
					correct++;
					long left = Math.max(0, ANSWER_MILLIS - Long.parseLong(fields[2]));
					score += (int) (ONE_QUESTION_BASE_SCORE + (ONE_QUESTION_SCORE - ONE_QUESTION_BASE_SCORE) * (float) left / ANSWER_MILLIS);
					question.put("correctCount", question.getInt("correctCount") + 1);
				} else if (option >= 1 && option <= 3) {
					question.put("count" + option, question.getInt("count" + option) + 1);
				}
			}
			boolean pass = correct >= (master ? HARD_PASS_NUM : EASY_PASS_NUM);
			synchronized (data) {
				JSONObject standing = data.standing(req.userId, work.getLong("id"));
				if (master) {
					int passed = standing.optInt("passedRounds") + (pass ? 1 : 0);
					standing.put("passedRounds", passed);
					data.answered(req.userId, work.getLong("id"), score, count, passed >= HARD_PASS_TIME ? 1 : 0);
				} else {
					data.answered(req.userId, work.getLong("id"), 0, count, 0);
					if (pass) {
						data.watched(req.userId, work.getLong("id"), req.num("productionDetails"));
					}
				}
			}
			return answerConfig(backend, req.userId, work);
		});

		backend.on("question/remark", req -> {
			JSONObject question = question(data, req.num("questionId"));
			question.getJSONObject("remarks").put(Long.toString(req.userId), req.num("good") == 1 ? 1 : 0);
			return null;
		});

		backend.on("question/add", req -> {
			JSONObject work = work(data, req.num("productionId"));
			JSONObject question = new JSONObject().put("userId", req.userId).put("productionId", work.getLong("id"))
					.put("content", req.str("content")).put("correctAnswer", req.str("correctAnswer"))
					.put("wrongAnswer1", req.str("wrongAnswer1")).put("wrongAnswer2", req.str("wrongAnswer2"))
					.put("wrongAnswer3", req.str("wrongAnswer3")).put("imageKey", req.opt("imageKey"))
					.put("analyze", req.opt("analyze")).put("detailId", req.num("productionDetailList", 0))
					.put("status", WAITING);
			if (question.getString("content").trim().isEmpty()) {
				throw new Backend.Failure(-20071, "题目不能为空！");
			}
			if (!distinctAnswers(question)) {
				throw new Backend.Failure(-20072, "不可以有重复答案哟！");
			}
			store(data, question);
			return question.getLong("id");
		});

		backend.on("question/review/get", req -> {
			long productionId = req.num("productionId", 0);
			for (JSONObject question : new TreeMap<>(data.questions).values()) {
				if (reviewable(question, req.userId) && (productionId == 0 || question.getLong("productionId") == productionId)) {
					return shown(data, question, req.userId);
				}
			}
			throw new Backend.Failure(-20073, "暂时没有需要审核的题目");
		});

		backend.on("question/review", req -> {
			JSONObject question = question(data, req.num("questionId"));
			synchronized (question) {
				if (!reviewable(question, req.userId)) {
					throw new Backend.Failure(-20074, "这道题不能审核");
				}
				question.getJSONArray("reviewers").put(req.userId);
				if (req.num("result") == 0) {
					question.put("status", IN_BANK);
					JSONObject author = data.users.get(question.getLong("userId"));
					author.put("experience", author.optLong("experience") + 10).put("totalExperience", author.optLong("totalExperience") + 10);
				} else {
					question.put("status", REJECTED).put("reason", req.str("reason"));
				}
			}
			return null;
		});

		backend.on("user/question/list", req -> {
			long target = req.num("targetUserId", req.userId);
			long minId = req.num("minId", 0), maxId = req.num("maxId", Long.MAX_VALUE);
			long size = req.num("size", 15);
			JSONArray list = new JSONArray();
			for (JSONObject question : new TreeMap<>(data.questions).descendingMap().values()) {
				long id = question.getLong("id");
				if (list.length() < size && question.getLong("userId") == target && id > minId && id < maxId
						&& (target == req.userId || question.getInt("status") == IN_BANK)) {
					list.put(shown(data, question, req.userId));
				}
			}
			return list;
		});

		backend.on("question/del", req -> {
			JSONObject question = question(data, req.num("questionId"));
			if (question.getLong("userId") != req.userId) {
				throw new Backend.Failure(-20075, "只能删除自己出的题");
			}
			data.questions.remove(question.getLong("id"));
			req.user.put("questionCount", Math.max(0, req.user.optLong("questionCount") - 1));
			return null;
		});

		backend.on("recommend/production/byAddQuestion/get", req -> {
			boolean reward = req.num("type", 0) == 1;
			JSONArray list = new JSONArray();
			for (JSONObject work : new TreeMap<>(data.productions).values()) {
				JSONObject shown = production(data, req.userId, work);
				boolean wanted = false;
				JSONArray details = shown.getJSONArray("detailList");
				for (int i = 0; i < details.length(); i++) {
					wanted |= details.getJSONObject(i).getInt("status") != IN_BANK;
				}
				if (!reward || wanted) {
					list.put(shown);
				}
			}
			return list;
		});

		backend.on("recommend/production/byReviewQuestion/get", req -> {
			JSONArray list = new JSONArray();
			for (JSONObject work : new TreeMap<>(data.productions).values()) {
				for (JSONObject question : data.questions.values()) {
					if (question.getLong("productionId") == work.getLong("id") && reviewable(question, req.userId)) {
						list.put(production(data, req.userId, work));
						break;
					}
				}
			}
			return list;
		});
	}

	private static void store(Data data, JSONObject question) throws JSONException {
		JSONObject work = data.productions.get(question.getLong("productionId"));
		long detailId = question.optLong("detailId");
		question.put("id", data.nextId()).put("productionName", work.getString("name")).put("detailId", detailId)
				.put("detailName", detailId == 0 ? "" : detail(work, detailId).getString("name"))
				.put("correctCount", 0).put("count1", 0).put("count2", 0).put("count3", 0)
				.put("createTime", System.currentTimeMillis()).put("remarks", new JSONObject()).put("reviewers", new JSONArray());
		data.questions.put(question.getLong("id"), question);
		JSONObject author = data.users.get(question.getLong("userId"));
		author.put("questionCount", author.optLong("questionCount") + 1);
	}

	private static boolean distinctAnswers(JSONObject question) throws JSONException {
		List<String> answers = new ArrayList<>();
		for (String key : new String[] { "correctAnswer", "wrongAnswer1", "wrongAnswer2", "wrongAnswer3" }) {
			String answer = question.getString(key).trim();
			if (answer.isEmpty() || answers.contains(answer)) {
				return false;
			}
			answers.add(answer);
		}
		return true;
	}

	/** A question waiting for review that the user neither wrote nor reviewed. */
	private static boolean reviewable(JSONObject question, long userId) throws JSONException {
		if (question.getInt("status") != WAITING || question.getLong("userId") == userId) {
			return false;
		}
		JSONArray reviewers = question.getJSONArray("reviewers");
		for (int i = 0; i < reviewers.length(); i++) {
			if (reviewers.getLong(i) == userId) {
				return false;
			}
		}
		return true;
	}

	/** The questions in the bank for a work, or for one of its details (0: the whole work). */
	private static List<JSONObject> bank(Data data, long productionId, long detailId) throws JSONException {
		List<JSONObject> bank = new ArrayList<>();
		for (JSONObject question : data.questions.values()) {
			if (question.getInt("status") == IN_BANK && question.getLong("productionId") == productionId
					&& (detailId == 0 || question.getLong("detailId") == detailId)) {
				bank.add(question);
			}
		}
		return bank;
	}

	/** A question as the app reads it, with its author as the viewer sees them. */
	private static JSONObject shown(Data data, JSONObject question, long viewerId) throws JSONException {
		JSONObject shown = new JSONObject(question.toString());
		for (String key : new String[] { "userId", "status", "remarks", "reviewers" }) {
			shown.remove(key);
		}
		return shown.put("user", data.userJson(question.getLong("userId"), viewerId));
	}

	private static JSONObject question(Data data, long id) throws Backend.Failure {
		JSONObject question = data.questions.get(id);
		if (question == null) {
			throw new Backend.Failure(-20076, "题目不存在");
		}
		return question;
	}

	private static JSONObject work(Data data, long id) throws Backend.Failure {
		JSONObject work = data.productions.get(id);
		if (work == null) {
			throw new Backend.Failure(-20070, "作品不存在");
		}
		return work;
	}

	private static JSONObject detail(JSONObject work, long detailId) throws JSONException {
		JSONArray details = work.getJSONArray("detailList");
		for (int i = 0; i < details.length(); i++) {
			if (details.getJSONObject(i).getLong("id") == detailId) {
				return details.getJSONObject(i);
			}
		}
		throw new JSONException("no detail " + detailId);
	}

	/**
	 * A work as the user sees it: the weight of the details the user watched, the user's level in
	 * it, and status 10 where the bank holds enough questions for a challenge (a master challenge
	 * for the work, a read challenge for a detail).
	 */
	static JSONObject production(Data data, long userId, JSONObject work) throws JSONException {
		JSONObject shown = new JSONObject(work.toString());
		Map<Long, JSONObject> byWork = data.standings.get(userId);
		JSONObject standing = byWork == null ? null : byWork.get(work.getLong("id"));
		JSONArray watched = standing == null ? new JSONArray() : standing.getJSONArray("watched");
		int getWeight = 0;
		JSONArray details = shown.getJSONArray("detailList");
		for (int i = 0; i < details.length(); i++) {
			JSONObject detail = details.getJSONObject(i);
			boolean seen = false;
			for (int w = 0; w < watched.length(); w++) {
				seen |= watched.getLong(w) == detail.getLong("id");
			}
			detail.put("getWeight", seen ? detail.getInt("weight") : 0).put("isWatched", seen ? 1 : 0)
					.put("status", bank(data, work.getLong("id"), detail.getLong("id")).size() >= EASY_QUESTION_NUM ? IN_BANK : 0);
			getWeight += detail.getInt("getWeight");
		}
		return shown.put("getWeight", getWeight).put("userProductionLevel", standing == null ? 0 : standing.getInt("level"))
				.put("status", bank(data, work.getLong("id"), 0).size() >= HARD_QUESTION_NUM ? IN_BANK : 0);
	}

	/**
	 * The answer config of production/user/detail and question/answer/submit (Json2BeanUtil.getAnswerConfig);
	 * userTotalWeight is the user's watch points over all works, the achievementCount of the user.
	 */
	private static JSONObject answerConfig(Backend backend, long userId, JSONObject work) throws JSONException {
		Data data = backend.data;
		JSONObject production = production(data, userId, work);
		Map<Long, JSONObject> byWork = data.standings.get(userId);
		JSONObject standing = byWork == null ? null : byWork.get(work.getLong("id"));
		return new JSONObject().put("easyChallengePassNum", EASY_PASS_NUM).put("easyChallengeQuestionNum", EASY_QUESTION_NUM)
				.put("easyNeedStrength", EASY_STRENGTH).put("hardChallengePassNum", HARD_PASS_NUM)
				.put("hardChallengePassTime", HARD_PASS_TIME).put("hardChallengeQuestionNum", HARD_QUESTION_NUM)
				.put("hardNeedStrength", HARD_STRENGTH).put("strengthWeight", 1).put("userStrength", data.strength(userId))
				.put("challengeTime", standing == null ? 0 : standing.optInt("passedRounds"))
				.put("challengeScore", standing == null ? 0 : standing.getInt("score"))
				.put("userTotalWeight", data.userJson(userId, userId).getInt("achievementCount"))
				.put("shareKey", backend.url() + "/share/production/" + work.getLong("id"))
				.put("activityType", work.has("activityPath") ? 1 : 0)
				.put("activityUrl", work.has("activityPath") ? backend.url() + work.getString("activityPath") : "")
				.put("productionResponse", production);
	}
}
