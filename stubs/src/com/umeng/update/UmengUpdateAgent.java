// Stand-in for Umeng update's UmengUpdateAgent: an app-update service that always answers that
// there is no update. The answer goes to the listener on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/**
	 * With auto popup on, an update would be offered in a dialog of its own. There is never an
	 * update here, so the flag changes nothing.
	 */
	public static void setUpdateAutoPopup(boolean popup) {
	}

	/** Background check at start-up. */
	public static void update(Context context) {
		check();
	}

	/** Check asked for by the user. */
	public static void forceUpdate(Context context) {
		check();
	}

	/** Offers the update described by response. No update is ever found, so there is nothing to offer. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	private static void check() {
		final UmengUpdateListener current = listener;
		if (current == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				current.onUpdateReturned(UpdateStatus.No, null);
			}
		});
	}
}
