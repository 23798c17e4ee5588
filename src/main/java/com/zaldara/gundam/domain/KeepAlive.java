/*
 * Holds one long system time value with a plain getter and setter.
 */
package com.zaldara.gundam.domain;

public class KeepAlive {
	
	
	private long systemTime;

	public long getSystemTime() {
		return systemTime;
	}

	public void setSystemTime(long systemTime) {
		this.systemTime = systemTime;
	}
}
