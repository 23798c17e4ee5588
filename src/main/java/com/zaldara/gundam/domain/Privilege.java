package com.zaldara.gundam.domain;

import java.io.Serializable;

/**
 * One server-side privilege setting: its id and the chosen value. Cached by CurrentUser.
 */
public class Privilege implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int id;
	private int value;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
}
