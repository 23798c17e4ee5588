// Stand-in for Umeng update's UpdateStatus: the status codes UmengUpdateListener receives
// (MoreFragment switches on the plain numbers).
package com.umeng.update;

public class UpdateStatus {

	public static final int Yes = 0;
	public static final int No = 1;
	public static final int Timeout = 3;
}
