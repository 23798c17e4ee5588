package com.zaldara.gundam.domain;

import java.io.Serializable;

/**
 * One answer button of a question. The correct option has id 100; the wrong ones have ids 1 to 3,
 * the number of their wrong answer.
 */
public class QuestionOption implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int id;
	private String text;
	private int point;
	
	public QuestionOption(int id, String text) {
		this.id = id;
		this.text = text;
	}
	
	public int getId() {
		return id;
	}
	public String getText() {
		return text;
	}
	public int getPoint() {
		return point;
	}
	public void setPoint(int point) {
		this.point = point;
	}
}
