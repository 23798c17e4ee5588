/*
 * Builds the share title and text in onCreate from the pass flag and the score, sets the prompt to
 * match, and on share opens ShareFactory with a fixed image and the challenge page URL built from
 * shareKey; close only dismisses.
 */
package com.zaldara.gundam.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.share.ShareFactory;

/**
 * Shares a registration challenge. After a pass (isShare true) the user shows off the score; after
 * a failure the user asks friends for help. Both link to the challenge page of shareKey.
 */
public class QuestionShareDialog extends Dialog {

	private Activity activity;
	private String shareKey;
	private boolean isShare;
	/**
	 * The score is written into the share text; with 80 and a pass, the text reads
	 * "我在注册答题挑战中拿到了80分，你也来试试吧！".
	 */
	private int point;

	public QuestionShareDialog(Activity activity, String shareKey, boolean isShare, int point) {
		super(activity);
		this.activity = activity;
		this.shareKey = shareKey;
		this.isShare = isShare;
		this.point = point;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_question_share);
		// Final so the click listener can capture them; both are set once, in the isShare branch
		// below.
		final String title;
		final String shareContent;
		TextView text = (TextView) findViewById(R.id.text);
		if (isShare) {
			title = "我通过了注册答题挑战";
			shareContent = "我在注册答题挑战中拿到了" + point + "分，你也来试试吧！";
			text.setText("把成绩分享给小伙伴吧");
		} else {
			title = "求助！这些题太难了";
			shareContent = "我在注册答题挑战中只拿到了" + point + "分，快来帮我看看这些题吧！";
			text.setText("把题目分享给小伙伴，请他们帮帮忙");
		}
		findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The image here is a drawable resource id from the app, not an image URL.
				ShareFactory.openShare(activity, title, shareContent,
						R.drawable.img_register_answer_share,
						SaniiAPI.getRegisterAnswerShareUrl(shareKey));
			}
		});
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
