/*
 * Hosts the review-question fragment declared in its layout and asks it to reload as soon as the
 * screen is created; closing plays the present-down transition.
 */
package com.zaldara.gundam.activity;

import android.os.Bundle;

import com.zaldara.gundam.R;
import com.zaldara.gundam.fragment.ReviewQuestionFragment;
import com.zaldara.gundam.util.PendingTransitionUtil;

public class ReviewQuestionListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMyself();
	}

	protected void initMyself() {
		initMyData();
		initMyView();
	}

	protected void initMyData() {
	}

	protected void initMyView() {
		setContentView(R.layout.activity_review_question_list);

		// The fragment comes from the layout, so setContentView must run first.
		ReviewQuestionFragment reviewQuestionFragment = (ReviewQuestionFragment) this.getSupportFragmentManager().findFragmentById(R.id.review_question_fragment);
		reviewQuestionFragment.reload();
	}

	@Override
	public void finish() {
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_PRESENT_DOWN);
	}
}
