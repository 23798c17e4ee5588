/*
 * Holds one quiz question and the current user's try at it, and builds its answer buttons:
 * getOptions turns the correct and wrong answer strings into QuestionOption objects once, shuffles
 * them and caches the list, while getTotalAnswerCount adds up the per-answer counts. The setters
 * only store values, so the answers must be set before the first getOptions call.
 */
package com.zaldara.gundam.domain;

import com.zaldara.gundam.util.CheckUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A quiz question about a production: the correct answer, up to three wrong ones and how often
 * each was chosen. answer, point and useTime hold the current user's try; answer 0 means not
 * answered yet.
 */
public class Question implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept apart from the wrong-answer ids 1 to 3, so the correct option can never share an id
	 * with a wrong one.
	 */
	private static final int CORRECT_OPTION_ID = 100;
	
	private long id;
	private String content;
	private String imageKey;
	private String correctAnswer;
	private String wrongAnswer1;
	private String wrongAnswer2;
	private String wrongAnswer3;
	private long productionId;
	private String productionName;
	private Long detailId;
	private String detailName;
	private int correctCount;
	private int count1;
	private int count2;
	private int count3;
	private long createTime;
	private User user;
	
	private int answer;
	private int point;
	private int useTime;
	
	/**
	 * Null until the first getOptions call; it is not transient, so a serialized question carries
	 * the shuffled order with it.
	 */
	private List<QuestionOption> options;
	
	/**
	 * The correct answer and the non-empty wrong answers in a random order. The order is fixed on
	 * the first call, so button positions stay the same for this question.
	 */
	public List<QuestionOption> getOptions() {
		// Built only once: the answer setters do not clear this cache, so changing an answer after
		// the first call leaves the old options in place.
		if (options == null) {
			// A capacity of 4 fits the correct answer plus up to three wrong ones.
			List<QuestionOption> list = new ArrayList<QuestionOption>(4);
			list.add(new QuestionOption(CORRECT_OPTION_ID, correctAnswer));
			String[] wrongAnswers = new String[] { wrongAnswer1, wrongAnswer2, wrongAnswer3 };
			for (int i = 0; i < wrongAnswers.length; i++) {
				if (CheckUtil.isNotNull(wrongAnswers[i])) {
					// The id is the wrong answer's number, not its position in the list, so
					// skipping one leaves a gap: when wrongAnswer2 fails CheckUtil.isNotNull, the
					// options get ids 100, 1 and 3.
					list.add(new QuestionOption(i + 1, wrongAnswers[i]));
				}
			}
			// Shuffled before caching so the correct answer is not always first.
			Collections.shuffle(list);
			options = list;
		}
		return options;
	}
	
	/**
	 * How many times the question was answered, right or wrong.
	 */
	public int getTotalAnswerCount() {
		// For example, correctCount 5 with counts 2, 0 and 1 gives 8; the sum is an int, so it
		// wraps past Integer.MAX_VALUE.
		return correctCount + count1 + count2 + count3;
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImageKey() {
		return imageKey;
	}
	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}
	public String getCorrectAnswer() {
		return correctAnswer;
	}
	public void setCorrectAnswer(String correctAnswer) {
		this.correctAnswer = correctAnswer;
	}
	public String getWrongAnswer1() {
		return wrongAnswer1;
	}
	public void setWrongAnswer1(String wrongAnswer1) {
		this.wrongAnswer1 = wrongAnswer1;
	}
	public String getWrongAnswer2() {
		return wrongAnswer2;
	}
	public void setWrongAnswer2(String wrongAnswer2) {
		this.wrongAnswer2 = wrongAnswer2;
	}
	public String getWrongAnswer3() {
		return wrongAnswer3;
	}
	public void setWrongAnswer3(String wrongAnswer3) {
		this.wrongAnswer3 = wrongAnswer3;
	}
	public long getProductionId() {
		return productionId;
	}
	public void setProductionId(long productionId) {
		this.productionId = productionId;
	}
	public String getProductionName() {
		return productionName;
	}
	public void setProductionName(String productionName) {
		this.productionName = productionName;
	}
	public Long getDetailId() {
		return detailId;
	}
	public void setDetailId(Long detailId) {
		this.detailId = detailId;
	}
	public String getDetailName() {
		return detailName;
	}
	public void setDetailName(String detailName) {
		this.detailName = detailName;
	}
	public void setCorrectCount(int correctCount) {
		this.correctCount = correctCount;
	}
	public void setCount1(int count1) {
		this.count1 = count1;
	}
	public void setCount2(int count2) {
		this.count2 = count2;
	}
	public void setCount3(int count3) {
		this.count3 = count3;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public int getAnswer() {
		return answer;
	}
	public void setAnswer(int answer) {
		this.answer = answer;
	}
	public int getPoint() {
		return point;
	}
	public void setPoint(int point) {
		this.point = point;
	}
	public int getUseTime() {
		return useTime;
	}
	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}
}
