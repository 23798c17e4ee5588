/*
 * Shows the posts of the user whose id comes in the "UserId" intent extra, in a pull-to-refresh
 * list backed by a Timeline and a PostListAdapter. onCreate sets the action bar title when the
 * user is cached, builds the views and starts the first latest-posts load. Pull-down repeats that
 * load, and pull-up fetches older posts through TimelineBusiness with this activity as the
 * listener. The progress bar is hidden on the first result or error. The empty label is updated
 * only after a successful latest load.
 */
package com.zaldara.gundam.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.EntityMap.EntityMap;
import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.interfaces.IListRemovePostInterface;
import com.zaldara.gundam.adapter.PostListAdapter;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.TimelineBusiness;
import com.zaldara.gundam.business.interfaces.ITimelineListener;
import com.zaldara.gundam.domain.Timeline;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class UserPostActivity extends BaseActivity implements
		ITimelineListener, PullToRefreshBase.OnRefreshListener2<ListView>, IListRemovePostInterface {

	private Timeline timeline;
	private Long homeUserId = null;
	private ProgressBar loadingBar;
	private PostListAdapter adapter;
	private PullToRefreshListView pullView;
	private TextView empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_post);
		// initData must run before initView, since the timeline is keyed by homeUserId.
		initData();
		User user=EntityMap.getUser(homeUserId);
		if(user!=null){
			getActionBar().setTitle(user.getNickName()+"的动态");
		}
		initView();
		getLatestPosts();
	}

	private void initData() {
		// -1 marks a missing extra; homeUserId then stays null.
		long tmp = getIntent().getLongExtra("UserId", -1);
		if (tmp != -1) {
			homeUserId = tmp;
		}
	}

	private void initView() {
		pullView = (PullToRefreshListView) findViewById(R.id.post_list);
		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
		// The key is "UserId" plus the id, e.g. id 7 gives "UserId7".
		timeline = new Timeline("UserId"+homeUserId,false);
		adapter = new PostListAdapter(this, R.layout.post_list_item,
				timeline);
		pullView.setAdapter(adapter);
		pullView.setOnRefreshListener(this);
		empty=(TextView)findViewById(R.id.empty);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getLatestPosts();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			User user = CurrentUser.getCurrentUser();
			TimelineBusiness.getOlderHomePosts(this,
					timeline.getOlderHomeRequest(user.getUserId(), homeUserId));
		} catch (Exception e) {
			// When the request cannot be built or sent, the error path runs with a null error, so
			// the progress bar and refresh indicator still clear.
			onErrorResponse(null);
		}
	}

	@Override
	public void getLatestPostsListener(BusinessResult result, List<Long> posts) {
		// The bar is hidden whether or not the load succeeded.
		loadingComplete();
		if (result.isSuccess()) {
			if (CheckUtil.isNotNull(posts)) {
				timeline.addLastestPosts(posts);
				adapter.notifyDataSetChanged();
			}
			// Checked against the adapter after the merge, so a refresh that brings nothing new
			// still counts the posts loaded earlier.
			if(adapter.getCount() == 0){
				empty.setVisibility(View.VISIBLE);
			}else{
				empty.setVisibility(View.GONE);
			}
		} else {
			Toast.makeText(this, result.getFullMessage(), Toast.LENGTH_SHORT).show();
		}
		pullView.onRefreshComplete();
	}

	@Override
	public void getOrderPostsListener(BusinessResult result, List<Long> posts) {
		if (result.isSuccess()) {
			timeline.addOlderPosts(posts);
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, result.getFullMessage(), Toast.LENGTH_SHORT).show();
		}
		pullView.onRefreshComplete();
	}

	private void getLatestPosts(){
		try {
			User user = CurrentUser.getCurrentUser();
			TimelineBusiness.getLatestHomePosts(this,
					timeline.getLatestHomeRequest(user.getUserId(), homeUserId));
		} catch (Exception e) {
			onErrorResponse(null);
		}
	}
	private void loadingComplete(){
		loadingBar.setVisibility(View.GONE);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		loadingComplete();
		pullView.onRefreshComplete();
		super.onErrorResponse(error);
	}
	@Override
	public void finish() {
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}

	@Override
	public void removePost(Long postId) {
		timeline.removePost(postId);
		User user=CurrentUser.getCurrentUser();
		// Removing a post also lowers the current user's post count by one.
		user.setPostsCount(user.getPostsCount()-1);
		adapter.notifyDataSetChanged();
	}
}
