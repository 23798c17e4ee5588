package com.zaldara.gundam.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zaldara.gundam.EntityMap.EntityMap;
import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.interfaces.IListRemovePostInterface;
import com.zaldara.gundam.processor.PostInfoProcessor;
import com.zaldara.gundam.util.PendingTransitionUtil;

import java.io.Serializable;

/**
 * Shows one post in full, drawn by PostInfoProcessor as in the post lists, with burning, comment,
 * repost and more. The post id comes in the "PostInfo" extra and the post is read from EntityMap.
 */
public class PostInfoActivity extends BaseActivity implements IListRemovePostInterface {
	private Long postId;
	private PostInfoProcessor processor;
	private ScrollView postInfoScrollView;
	private View postView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Serializable data = getIntent().getSerializableExtra("PostInfo");
		if (data != null) {
			postId = (Long) data;
		}
		// Only posts already loaded by a list are known here, so a notice may name one that is not.
		if (!EntityMap.checkCachedPost(postId)) {
			Toast.makeText(this, "帖子不存在或已被删除", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		setContentView(R.layout.activity_post_info);
		processor = new PostInfoProcessor(this);
		postInfoScrollView = (ScrollView) findViewById(R.id.post_info);
		postInfoScrollView.setVerticalScrollBarEnabled(false);
		postView = processor.getView(postId, null, postInfoScrollView);
		postInfoScrollView.addView(postView);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Counts may have changed on the comment or repost screen; the row is bound again.
		processor.getView(postId, postView, postInfoScrollView);
	}

	/**
	 * Called by the processor after this post was deleted.
	 */
	@Override
	public void removePost(Long postId) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}
}
