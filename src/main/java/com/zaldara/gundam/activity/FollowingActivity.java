/*
 * Shows a pull-to-refresh list of the users followed by the user whose id arrives in the "UserId"
 * extra. RelationshipBusiness loads the followings and reports back through the
 * IGetFollowersListener callbacks. The first pull-down load is scheduled from onCreate. Pull-down
 * replaces the list on success, and pull-up appends older entries after the last row's business
 * id. An empty first page shows a clickable header that opens the hot-user screen, and every
 * result, error and request exception stops the refresh spinner.
 */
package com.zaldara.gundam.activity;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.adapter.UserListAdapter;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.RelationshipBusiness;
import com.zaldara.gundam.business.interfaces.IGetFollowersListener;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.request.GetRelationshipRequest;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 用户的关注列表
 */
public class FollowingActivity extends BaseActivity implements IGetFollowersListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	
	/**
	 * Falls back to 0 when no "UserId" extra is passed, and is set as the target on every request.
	 */
	private Long targetUserId;
	private PullToRefreshListView refreshListView;
	private UserListAdapter adapter;
	private TextView header;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_following);
		targetUserId = getIntent().getLongExtra("UserId", 0);
		refreshListView = (PullToRefreshListView) findViewById(R.id.following_data_list);
        refreshListView.setOnRefreshListener(this);
        adapter = new UserListAdapter(this, R.layout.user_list_item, 4);
        refreshListView.setAdapter(adapter);
        // Delayed by 200 ms, this shows the refresh indicator and calls the pull-down loader
        // directly, with null as the unused refresh view.
        refreshListView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				refreshListView.setRefreshing();
				onPullDownToRefresh(null);
			}
		}, 200);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unlike a user row, a tap on the header view yields a null item that is passed on
				// unchecked.
				User user = (User) parent.getItemAtPosition(position);
				StartActivityManager.startUserDetailActivity(FollowingActivity.this, user);
			}
		});
        header = new TextView(this);
        int padding = Utils.dip2px(10);
        header.setPadding(padding, padding, padding, padding);
        header.setGravity(Gravity.CENTER);
        header.setText("还未关注任何人，点我看看有哪些有意思的伙伴吧");
        // Tapping the empty-list header leads to the hot-user screen so the user can find people
        // to follow.
        header.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StartActivityManager.startHotUserActivity(FollowingActivity.this);
			}
		});
	}

	@Override
	public void onPullDownToRefresh(
			com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
		try {
			User user = CurrentUser.getCurrentUser();
			// If anything here throws, no listener callback follows, so the catch must end the
			// refresh itself.
			GetRelationshipRequest request = new GetRelationshipRequest(""+user.getUserId());
			request.setTargetUserId(this.targetUserId);
			RelationshipBusiness.getLatestFollowings(this, request);
		}catch(Exception e) {
			Log.e("activityLog", "FollowersActivity onPullDownToRefresh request exception "+e.getMessage(), e);
			refreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(
			com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
		try {
			User user = CurrentUser.getCurrentUser();
			GetRelationshipRequest request = new GetRelationshipRequest(""+user.getUserId());
			request.setTargetUserId(this.targetUserId);
			// Paging cursor: with 15 rows, row 14's business id is sent as maxId; with none, the
			// request carries no maxId.
			int count = adapter.getCount();
			if(count>0) {
				User tempUser = adapter.getItem(count-1);
				request.setMaxId(tempUser.getBusinessId());
			}
			RelationshipBusiness.getOlderFollowings(this, request);
		}catch(Exception e) {
			Log.e("activityLog", "FollowersActivity onPullDownToRefresh request exception "+e.getMessage(), e);
			refreshListView.onRefreshComplete();
		}
	}

	public Context getContext() {
		return this;
	}

	@Override
	public void onGetLatestFollowers(BusinessResult result,
			List<User> followers) {
		ListView list = refreshListView.getRefreshableView();
		// The header is toggled only by this first-page result: it is removed when users arrive
		// and added, at most once, when the list is null or empty.
		if(followers!=null && followers.size()>0) {
			if(header.getParent()!=null) {
				list.removeHeaderView(header);
			}
		}else{
			if(header.getParent()==null) {
				// ListView headers require AbsListView.LayoutParams, so full-width, wrap-height
				// params are created if the view has none.
				AbsListView.LayoutParams lp = (AbsListView.LayoutParams) header.getLayoutParams();
				if(lp==null) {
					lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
					header.setLayoutParams(lp);
				}
				list.addHeaderView(header);
			}
		}
		refreshListView.onRefreshComplete();
		// The rows are replaced only when the result succeeds, so a failed load keeps the previous
		// list on screen.
		if(result.isSuccess()) {
			adapter.clear();
			for(User user : followers) {
				adapter.add(user);
			}
		}
	}

	@Override
	public void onGetOlderFollowers(BusinessResult result,
			List<User> followers) {
		refreshListView.onRefreshComplete();
		// A successful older page is appended below the existing rows, and a failure leaves them
		// unchanged.
		if(result.isSuccess()) {
			for(User user : followers) {
				adapter.add(user);
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		refreshListView.onRefreshComplete();
	}

	@Override
	public void finish() {
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}

}
