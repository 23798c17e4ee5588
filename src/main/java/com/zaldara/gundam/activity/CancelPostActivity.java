/*
 * Headless confirmation screen for background posting. It binds to PostService on creation and
 * unbinds on destroy. In onResume it reads operationType from the Intent: type 1 asks whether to
 * cancel the post with the given key, and type 2 offers to resend a PostContent by starting the
 * service again. Every path and button, as well as cancelling the resend dialog, ends by finishing
 * the activity.
 */
package com.zaldara.gundam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Window;

import com.zaldara.gundam.R;
import com.zaldara.gundam.domain.PostContent;
import com.zaldara.gundam.service.PostService;

public class CancelPostActivity extends Activity{
	PostService postService;
	/**
	 * Keeps the service instance from the binder so that cancelPost can reach it; it stays null
	 * until the connection completes.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			PostService.PostServiceBinder binder = (PostService.PostServiceBinder)service;
			postService = binder.getService();
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cancel_post);
		Intent intent = new Intent(this, PostService.class);
		// The service is bound on every creation. postService stays null until the
		// connection callback runs.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		// A missing operationType defaults to 1, the cancel dialog.
		int type = intent.getIntExtra("operationType", 1);
		//type：1.显示取消窗口 2.重发页面
		if (type == 1) {
			// -1 marks a missing post key, in which case the activity closes without a dialog.
			int postKey = intent.getIntExtra("cancelPost", -1);
			if (postKey == -1) {
				finish();
				return;
			}
			showCancelDialog(postKey);
		} else if (type == 2) {
			final PostContent post = (PostContent) intent
					.getSerializableExtra("repost");
			String text = intent.getStringExtra("repostMessage");
			if (post == null) {
				finish();
				return;
			}
			new AlertDialog.Builder(this).setMessage(text)
					.setPositiveButton("重发", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(CancelPostActivity.this,
									PostService.class);
							// A resend hands the stored post back to PostService through a new
							// start command.
							intent.putExtra("postContent", post);
							startService(intent);
							finish();
						}
					}).setNegativeButton("算了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					}).show();
		} else {
			finish();
		}
	}

	protected void cancelPost(int key) {
		// 取消发帖
		if (postService != null)
			postService.cancelPost(key);
		finish();
	}
	protected void showCancelDialog(final Integer key) {
		new AlertDialog.Builder(this).setTitle("取消发布")
				.setMessage("确定取消吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelPost(key);
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}
	@Override
	protected void onDestroy() {
		// This unbind pairs with the bindService call in onCreate.
		unbindService(serviceConnection);
		super.onDestroy();
	}
}
