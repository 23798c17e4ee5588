/*
 * Shows a pull-to-refresh list of the followers of the user whose id arrives in the "UserId"
 * extra. RelationshipBusiness does the loading and reports back through the IGetFollowersListener
 * callbacks of this class. onCreate wires the list and schedules a first pull-down load. Pull-down
 * replaces the adapter contents, and pull-up appends older entries using the last row as a cursor.
 * Every result, error and request-building exception ends in onRefreshComplete so the spinner
 * stops, and a centered text header is shown only while the latest result is empty.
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
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 用户的粉丝列表
 */
@SuppressWarnings("deprecation")
public class FollowersActivity extends BaseActivity implements IGetFollowersListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	
	/**
	 * Falls back to 0 when the intent has no "UserId" extra, and is sent as the target of every
	 * relationship request.
	 */
	private Long targetUserId;
	private PullToRefreshListView refreshListView;
	private UserListAdapter adapter;
	private TextView header;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_followers);
		targetUserId = getIntent().getLongExtra("UserId", 0);
		refreshListView = (PullToRefreshListView) findViewById(R.id.follower_data_list);
        refreshListView.setOnRefreshListener(this);
        adapter = new UserListAdapter(this, R.layout.user_list_item, 3);
        refreshListView.setAdapter(adapter);
        // After 200 ms this shows the refresh indicator and runs the same load a user pull-down
        // would, passing null because the method never reads its argument.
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
				// Positions count header views, whose item is null, so the null check stops a tap
				// on the empty-list header from opening a detail screen.
				User user = (User) parent.getItemAtPosition(position);
				if(CheckUtil.isNotNull(user)) {
					StartActivityManager.startUserDetailActivity(FollowersActivity.this, user);
				}
			}
		});
        
        // The header is built once here but attached to the list only by onGetLatestFollowers,
        // when a load returns no followers.
        header = new TextView(this);
        int padding = Utils.dip2px(10);
        header.setPadding(padding, padding, padding, padding);
        header.setGravity(Gravity.CENTER);
        header.setText("暂时还木有粉丝，加油哟");
	}

	@Override
	public void onPullDownToRefresh(
			com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
		// Any exception while building or sending the request is caught, and the spinner is
		// stopped here because no callback will arrive to stop it.
		try {
			User user = CurrentUser.getCurrentUser();
			GetRelationshipRequest request = new GetRelationshipRequest(""+user.getUserId());
			request.setTargetUserId(this.targetUserId);
			RelationshipBusiness.getLatestFollowers(this, request);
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
			// The last loaded row is the paging cursor: with 20 rows, row 19's business id becomes
			// maxId, and an empty list sends no maxId at all.
			int count = adapter.getCount();
			if(count>0) {
				User tempUser = adapter.getItem(count-1);
				request.setMaxId(tempUser.getBusinessId());
			}
			RelationshipBusiness.getOlderFollowers(this, request);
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
		// The getParent checks keep the header from being added twice or removed when it is not
		// attached.
		if(followers!=null && followers.size()>0) {
			if(header.getParent()!=null) {
				list.removeHeaderView(header);
			}
		}else{
			if(header.getParent()==null) {
				// A ListView header needs AbsListView.LayoutParams, so full-width, wrap-height
				// params are created if the view has none yet.
				AbsListView.LayoutParams lp = (AbsListView.LayoutParams) header.getLayoutParams();
				if(lp==null) {
					lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
					header.setLayoutParams(lp);
				}
				list.addHeaderView(header);
			}
		}
		refreshListView.onRefreshComplete();
		// The whole list is replaced by the new page, and a null list leaves it empty.
		adapter.clear();
		if(followers!=null) {
			for(User user : followers) {
				adapter.add(user);
			}
		}
	}

	@Override
	public void onGetOlderFollowers(BusinessResult result,
			List<User> followers) {
		refreshListView.onRefreshComplete();
		// Older entries are appended only on success. A failed result just stops the spinner and
		// keeps the rows already shown.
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
