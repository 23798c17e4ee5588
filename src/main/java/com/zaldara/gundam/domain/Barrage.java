package com.zaldara.gundam.domain;

/**
 * One bullet comment sent with the heartbeat. Either text or lines is shown; time is the delay,
 * in milliseconds, after the view's current time.
 */
public class Barrage {
	
	private String text;
	private String[] lines;
	private long duration;
	private float textSize;
	private int textColor;
	private int type;
	private long time;
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String[] getLines() {
		return lines;
	}
	public void setLines(String[] lines) {
		this.lines = lines;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public float getTextSize() {
		return textSize;
	}
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
}
