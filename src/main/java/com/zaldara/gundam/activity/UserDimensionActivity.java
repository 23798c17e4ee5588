/*
 * Shows the Dimension entries of the user whose id comes in the "UserId" intent extra, and opens a
 * detail screen when an entry is tapped. onCreate wires the list and adapter, then schedules
 * getUserDimensions. getUserDimensions sends a request through DimensionBusiness with this
 * activity as the listener. onGetUserDimension receives the result, hides the progress bar,
 * appends the entries to the adapter and lets checkEmpty decide whether the empty label shows.
 */
package com.zaldara.gundam.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.adapter.DimensionListAdapter;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.DimensionBusiness;
import com.zaldara.gundam.business.interfaces.IGetUserDimensionListener;
import com.zaldara.gundam.domain.Dimension;
import com.zaldara.gundam.request.GetUserDimensionRequest;
import com.zaldara.gundam.util.PendingTransitionUtil;

import java.util.List;

public class UserDimensionActivity extends BaseActivity implements
		IGetUserDimensionListener {

	private DimensionListAdapter adapter;
	private ProgressBar loadingBar;
	private ListView listView;
	private Long targetUserId;
	private TextView empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_dimension);
		// A missing extra gives 0 as the target user id.
		targetUserId = getIntent().getLongExtra("UserId", 0);
		listView = (ListView) findViewById(R.id.dimension_data_list);
		adapter = new DimensionListAdapter(this, R.layout.dimension_list_item);
		listView.setAdapter(adapter);
		// Posting the first load 200 ms later runs it after onCreate has returned. By then
		// loadingBar and empty, which the result callback uses, are already assigned.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserDimensions();
			}
		}, 200);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Dimension dimen = (Dimension) parent
						.getItemAtPosition(position);
				StartActivityManager.startDimensionInfoActivity(
						UserDimensionActivity.this, dimen.getDimensionId());
			}
		});
		loadingBar=(ProgressBar) findViewById(R.id.loading_bar);
		empty=(TextView)findViewById(R.id.empty);
	}

	public void getUserDimensions() {
		try {
			GetUserDimensionRequest request = new GetUserDimensionRequest(
					CurrentUser.getUserId(), targetUserId);
			DimensionBusiness.getUserDimension(this, request);
		} catch (Exception ex) {
			Log.e("activityLog", "UserDimensionActivity getUserDimensions request exception "
					+ ex.getMessage(), ex);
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
	public void onGetUserDimension(BusinessResult result,
			List<Dimension> userDimenson, List<Dimension> recommendList) {
		// The bar is hidden whatever the outcome, and new entries are appended after any already
		// in the adapter. On failure the adapter is left as it was, but checkEmpty still runs, so
		// the empty label shows if nothing had been loaded before.
		loadingBar.setVisibility(View.GONE);
		if (result.isSuccess()) {
			if (userDimenson != null && userDimenson.size() > 0) {
				for (Dimension dimension : userDimenson) {
					adapter.add(dimension);
				}
				adapter.notifyDataSetChanged();
			}
		}
		checkEmpty();
	}
	private void checkEmpty(){
		if(adapter.getCount() == 0){
			empty.setVisibility(View.VISIBLE);
		}else{
			empty.setVisibility(View.GONE);
		}
	}
}
