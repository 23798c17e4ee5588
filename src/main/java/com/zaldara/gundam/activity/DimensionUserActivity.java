/*
 * Lists the members of one dimension. onCreate builds the list and adapter, then posts a delayed
 * member request through DimensionBusiness with the current user's id and the dimension id. The
 * reply arrives in onGetDimensionUsers, which appends members to the adapter or shows an
 * empty-state header, then hides the loading bar. Tapping a member opens that user's detail
 * screen.
 */
package com.zaldara.gundam.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.adapter.UserListAdapter;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.DimensionBusiness;
import com.zaldara.gundam.business.interfaces.IGetDimensionUsersListener;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.request.DimensionIdRequest;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.util.Utils;

import java.util.List;

public class DimensionUserActivity extends BaseActivity implements IGetDimensionUsersListener {
	private ListView listView;
	private ProgressBar loadingBar;
	private UserListAdapter adapter;
	private Long targetUserId;
	private Long dimensionId;
	private TextView header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dimension_user);
		targetUserId = getIntent().getLongExtra("UserId", 0L);
		listView = (ListView) findViewById(R.id.user_data_list);
		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);

		// The adapter starts empty; rows are added only when the member reply arrives.
		adapter = new UserListAdapter(this, R.layout.user_list_item, 2);
		listView.setAdapter(adapter);
		dimensionId = getIntent().getLongExtra("dimensionId", 0L);
		// The request is queued on the list view with a 200 ms delay instead of being sent
		// directly from onCreate.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				getDimensionUsers();
			}
		}, 200L);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition is used instead of the adapter so positions stay correct once
				// the empty-state header is added.
				User user = (User) parent.getItemAtPosition(position);
				StartActivityManager.startUserDetailActivity(DimensionUserActivity.this, user);
			}
		});

		// The header is built up front but attached to the list only when a successful reply has
		// no members.
		header = new TextView(this);
		int padding = Utils.dip2px(10);
		header.setPadding(padding, padding, padding, padding);
		header.setGravity(Gravity.CENTER);
		header.setText("暂时还木有成员，加油哟");
	}


	/**
	 * 获取次元成员
	 */
	public void getDimensionUsers() {
		// Failures while building or sending the request are only logged here, and the loading bar
		// is left as it is.
		try {
			User user = CurrentUser.getCurrentUser();
			DimensionIdRequest dimensionIdRequest = new DimensionIdRequest();
			dimensionIdRequest.setUserId(user.getUserId());
			dimensionIdRequest.setDimensionId(this.dimensionId);
			DimensionBusiness.getDimensionUsers(this, dimensionIdRequest);
		} catch (Exception e) {
			Log.e("activityLog", "FollowersActivity onPullDownToRefresh request exception " + e.getMessage(), e);
		}
	}

	public Context getContext() {
		return this;
	}

	@Override
	public void finish() {
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A network error hides the loading bar before the base class handles the error.
		loadingBar.setVisibility(View.GONE);
		super.onErrorResponse(error);
	}

	@Override
	public void onGetDimensionUsers(BusinessResult result, List<User> users) {
		// Members are appended to the list. A successful result with no members shows the
		// empty-state message, and the loading bar is hidden in every case.
		if (result.isSuccess() && users != null && users.size() > 0) {
			for (User item : users) {
				adapter.add(item);
			}
		} else if (result.isSuccess() && listView.getHeaderViewsCount() == 0) {
			// The header is added as not selectable, so taps on it are ignored.
			listView.addHeaderView(header, null, false);
		}
		loadingBar.setVisibility(View.GONE);
	}
}
