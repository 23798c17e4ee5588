// Stand-in for Umeng update's UmengUpdateListener: receives the result of an update check.
package com.umeng.update;

public interface UmengUpdateListener {

	/** updateStatus is one of the UpdateStatus codes; updateInfo is null when there is no update. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
