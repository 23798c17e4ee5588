/*
 * Applies one of four paired enter/exit animations to an activity, chosen by the TRANSITION_
 * constants; any other code leaves the default animation. As overridePendingTransition requires,
 * call it right after startActivity or finish.
 */
package com.zaldara.gundam.util;

import android.app.Activity;

import com.zaldara.gundam.R;

public class PendingTransitionUtil {

	public static final int TRANSITION_PRESENT_UP = 1;
	public static final int TRANSITION_PRESENT_DOWN = 2;
	public static final int TRANSITION_RIGHT_IN = 3;
	public static final int TRANSITION_RIGHT_OUT = 4;

	public static void doPendingTransition(Activity activity, int transition) {
		switch (transition) {
		case TRANSITION_PRESENT_UP:
			activity.overridePendingTransition(R.anim.present_up,
					R.anim.present_back_disappear);
			break;
		case TRANSITION_PRESENT_DOWN:
			activity.overridePendingTransition(R.anim.present_back_appear,
					R.anim.present_down);
			break;
		case TRANSITION_RIGHT_IN:
			activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case TRANSITION_RIGHT_OUT:
			activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		default:
			break;

		}
	}
}
