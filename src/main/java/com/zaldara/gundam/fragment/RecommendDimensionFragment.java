/*
 * Shows the current user's recommended dimensions in a pull-to-refresh list and opens a
 * dimension's details when its row is tapped. A pull, or onResume with an empty adapter, sends a
 * GetUserDimensionRequest through DimensionBusiness with this fragment as the listener.
 * onGetUserDimension stores the recommended list in CurrentUser and asks the adapter to redraw.
 * Token errors log the user out, while results, network errors and thrown exceptions all end the
 * refresh spinner. onStop saves the user's dimensions to cache, and onStart redraws if CurrentUser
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
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.BaseActivity;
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

public class RecommendDimensionFragment extends Fragment
        implements PullToRefreshBase.OnRefreshListener<ListView>, IGetUserDimensionListener {
    private PullToRefreshListView refreshListView;
    private UserDimensionListAdapter adapter;
    /**
     * Taken from the current user when the view is created and sent as both ids of the request.
     */
    private Long userId;
    private long lastUpdateTime = 0;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dimension, container, false);

        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.dimension_pullToRefresh);
        User user = CurrentUser.getCurrentUser();
        userId = user.getUserId();
        adapter = new UserDimensionListAdapter(getActivity(), R.layout.user_dimension_list_item);
        refreshListView.setAdapter(adapter);

        refreshListView.setOnRefreshListener(this);

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is resolved through the list's own adapter, which for a ListView with
                // header views wraps the field's adapter, so indexes stay aligned; only rows of
                // view type 1 are dimensions.
                if(((Adapter)parent.getAdapter()).getItemViewType(position) == 1){
                    Dimension dimension = (Dimension)((Adapter)parent.getAdapter()).getItem(position);
                    adapter.clearTabNotify(view);
                    StartActivityManager.startDimensionInfoActivity(getContext(), dimension.getDimensionId());
                }
            }
        });
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        GetUserDimensionRequest request = new GetUserDimensionRequest(userId, userId);
        try {
            DimensionBusiness.getUserDimension(this, request);
        } catch (Exception e) {
            Log.e("activityLog", "获取用户次元发生异常", e);
            refreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onGetUserDimension(BusinessResult businessResult, List<Dimension> dimensions, List<Dimension> recommendDimensions) {
        // On failure the list keeps its old data, but the spinner still completes below.
        if (businessResult.isSuccess()) {
            CurrentUser.updateUserRecommendDimensionList(recommendDimensions);
            adapter.notifyDataSetChanged();
        }
        refreshListView.onRefreshComplete();
    }

    @Override
    public void onTokenError(BusinessResult businessResult) {
        // getActivity is null after detaching, so logout is attempted only while attached.
        BaseActivity activity = (BaseActivity)getActivity();
        if (activity != null) {
            activity.logout();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list on resume triggers a refresh after 500 ms; setRefreshing shows the
        // spinner, and null is passed because onRefresh ignores its argument.
        if (adapter != null && adapter.getCount() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshListView.setRefreshing();
                    RecommendDimensionFragment.this.onRefresh(null);
                }
            }, 500);
        }
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public Context getContext(){
        return getActivity();
    }

    public void onErrorResponse(VolleyError error) {
        // The toast is shown only while attached, but the spinner is stopped either way.
        if( getContext() != null ) {
            Toast.makeText(getContext(), "网络链接异常", Toast.LENGTH_LONG).show();
        }
        refreshListView.onRefreshComplete();
    }

    @Override
    public void onStart() {
        super.onStart();
        // adapter is null until onCreateView has run.
        if( CurrentUser.isUserDimensionChanged() && adapter != null ){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves on every stop so changes made here survive the process.
        CurrentUser.saveUserDimension2Cache();
    }
}
