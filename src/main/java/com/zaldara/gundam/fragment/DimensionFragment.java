/*
 * Shows the current user's dimensions and recommended ones in a pull-to-refresh list, with a
 * search entry and a click-through to each dimension's detail screen. Right after the view is
 * built, a posted task starts the spinner and calls onRefresh, which asks DimensionBusiness for
 * the user's data. onGetUserDimension stores both lists in CurrentUser and only notifies the
 * adapter, never handing it the lists. isLoad and refreshingStartTime decide how soon the spinner
 * is dismissed. onStop saves the user's dimensions to cache, and onStart redraws if CurrentUser
 * reports a change.
 */
package com.zaldara.gundam.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.BaseActivity;
import com.zaldara.gundam.activity.MainActivity;
import com.zaldara.gundam.activity.StartActivityManager;
import com.zaldara.gundam.adapter.UserDimensionListAdapter;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.DimensionBusiness;
import com.zaldara.gundam.business.interfaces.IGetUserDimensionListener;
import com.zaldara.gundam.domain.Dimension;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.request.GetUserDimensionRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class DimensionFragment extends Fragment implements 
		PullToRefreshBase.OnRefreshListener<ListView>, IGetUserDimensionListener{
	private RelativeLayout search;
	private PullToRefreshListView refreshListView;
	private UserDimensionListAdapter adapter;
	/**
	 * Captured once in onCreateView and reused for every refresh.
	 */
	private Long userId;
    private long lastUpdateTime = 0;
    /**
     * Time the current refresh began; on the first load it keeps the spinner visible for a short
     * minimum time.
     */
    private long refreshingStartTime;
    boolean isLoad = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dimension, container, false);
		
		//listView
		refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.dimension_pullToRefresh);
		//设置当前用户id
		User user = CurrentUser.getCurrentUser();
		// CurrentUser.getCurrentUser() must return a user here, otherwise this call throws and the
		// view is never created.
		userId = user.getUserId();
		
		adapter = new UserDimensionListAdapter(getActivity(), R.layout.user_dimension_list_item);

		refreshListView.setAdapter(adapter);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows whose view type is 1 are treated as Dimension items; clicks on rows of
				// any other type do nothing.
				if(((Adapter)parent.getAdapter()).getItemViewType(position) == 1){
					Dimension dimension = (Dimension) ((Adapter)parent.getAdapter()).getItem(position);
					// Clears the row's notification marker before opening the detail screen, and
					// then a MainActivity host is asked to run refreshHomeNum.
					adapter.clearTabNotify(view);
					StartActivityManager.startDimensionInfoActivity(getContext(), dimension.getDimensionId());
					
					if (getActivity() instanceof MainActivity) {
						((MainActivity)getActivity()).refreshHomeNum();
					}
				}
			}
		});

		search = (RelativeLayout) rootView.findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartActivityManager.startSearchDimensionActivity(getActivity());
			}
		});
		
		setHasOptionsMenu(true);

        // Posting defers the first refresh until onCreateView has returned, so the list is
        // attached when setRefreshing runs.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                refreshingStartTime = System.currentTimeMillis();
                refreshListView.setRefreshing();
                onRefresh(null);
            }
        });
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

    }


	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The refreshView argument is not used, which is why the posted tasks can pass null.
		GetUserDimensionRequest request = new GetUserDimensionRequest(userId, userId);
		try {
			DimensionBusiness.getUserDimension(this, request);
		} catch (Exception e) {
			Log.e("activityLog", "获取用户次元发生异常", e);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

    public Context getContext() {
        return this.getActivity();
    }

	@Override
	public void onErrorResponse(VolleyError arg0) {
		// The toast is skipped when the fragment is detached, but onRefreshComplete always runs so
		// the spinner stops.
		if(getContext() != null){
			Toast.makeText(getContext(), "网络链接异常", Toast.LENGTH_LONG).show();
		}
		refreshListView.onRefreshComplete();
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// Redraws only when CurrentUser flags the dimension list as changed.
		if(CurrentUser.isUserDimensionChanged() && adapter != null){
			adapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void onStop() {
		super.onStop();
		// Persists the user's dimension list each time the fragment stops.
		CurrentUser.saveUserDimension2Cache();
	}
	
    /**
     * 重新登录
     */
    @Override
    public void onTokenError(BusinessResult result) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.logout();
        }
    }
    
    public void loadData(){
    	// Starts a delayed refresh only if nothing has loaded and the list is empty; otherwise it
    	// simply marks the fragment as loaded.
    	if(!isLoad && adapter.getCount() == 0){
    		new Handler().postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				refreshingStartTime = System.currentTimeMillis();
    				refreshListView.setRefreshing();
    				onRefresh(null);
    			}
    		}, 200);
    	}else{
    		isLoad = true;
    	}
    }
    
    @Override
	public void onGetUserDimension(BusinessResult result,
			List<Dimension> userDimenson, List<Dimension> recommendList) {
		// On failure CurrentUser keeps its old lists, but the spinner is still closed below.
		if(result.isSuccess()){
			CurrentUser.updateUserDimensionList(userDimenson);
			CurrentUser.updateUserRecommendDimensionList(recommendList);
			adapter.notifyDataSetChanged();
		}
		// On the first reply, whether it succeeded or failed, a reply that came within 500 ms of
		// the refresh start keeps the spinner up for 300 ms more. For example, a 200 ms reply
		// closes the spinner at about 500 ms. Later replies close it at once.
		if(!isLoad){
			isLoad = true;
			if(System.currentTimeMillis() - refreshingStartTime < 500){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshListView.onRefreshComplete();
					}
				}, 300);
			}else{
				refreshListView.onRefreshComplete();
			}
		}else{
			refreshListView.onRefreshComplete();
		}
	}

    /**
     * Lets the host redraw the list without sending a new request.
     */
    public void notifyDataSetChanged(){
        adapter.notifyDataSetChanged();
    }
}
