/*
 * Keeps the share details given at construction, shows the share text in a title-less dialog, and
 * passes all four details to ShareFactory.openShare when share is tapped; close only dismisses.
 */
package com.zaldara.gundam.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.share.ShareFactory;

/**
 * Offers to share a quiz result as a challenge to friends. The text to be shared is shown first;
 * share opens the share board with it.
 */
public class GameShareDialog extends Dialog {

	/**
	 * The share board is opened on this activity rather than on the dialog's own context.
	 */
	private Activity activity;
	private String title;
	private String shareContent;
	private String imageUrl;
	private String targetUrl;

	public GameShareDialog(Activity activity, String title, String shareContent,
			String imageUrl, String targetUrl) {
		super(activity);
		this.activity = activity;
		this.title = title;
		this.shareContent = shareContent;
		this.imageUrl = imageUrl;
		this.targetUrl = targetUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; the platform rejects them once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_game_share);
		TextView introduce = (TextView) findViewById(R.id.game_share_introduce);
		introduce.setText(shareContent);
		findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes first, and the share board then opens on the stored activity.
				dismiss();
				ShareFactory.openShare(activity, title, shareContent, imageUrl, targetUrl);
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
