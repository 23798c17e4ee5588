/*
 * Holds the settings for a question challenge: the number of questions, the pass count, the
 * per-question scores and a key, all read and written through plain getters and setters. The
 * questions list is transient, so it is not written out when the object is serialized and comes
 * back null until setQuestions is called again.
 */
package com.zaldara.gundam.domain;

import java.io.Serializable;
import java.util.List;

public class QuestionChallenge implements Serializable {
    private static final long serialVersionUID = 1L;
    private int questionNum;
    private int passNum;
    private transient List<Question> questions;
    /**
     * Both score defaults, 100 per question and 50 base, apply until the matching setter replaces
     * them.
     */
    private int oneQuestionScore = 100;
    private int oneQuestionBaseScore = 50;
    private String key;

    public int getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }

    public int getPassNum() {
        return passNum;
    }

    public void setPassNum(int passNum) {
        this.passNum = passNum;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public int getOneQuestionScore() {
        return oneQuestionScore;
    }

    public void setOneQuestionScore(int oneQuestionPoint) {
        this.oneQuestionScore = oneQuestionPoint;
    }

    public int getOneQuestionBaseScore() {
        return oneQuestionBaseScore;
    }

    public void setOneQuestionBaseScore(int oneQuestionBaseScore) {
        this.oneQuestionBaseScore = oneQuestionBaseScore;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

}
