/*
 * Lists recommended productions for adding questions under two tabs, common (type 0) and reward
 * (type 1), in one pull-to-refresh list. Each tab's results are cached in their own list alongside
 * a loaded flag. reload clears the adapter and either refills it from that cache or, on the tab's
 * first visit, starts a delayed request for the current type. Each reply carries its type, updates
 * that tab's cache, and reaches the adapter only if that tab is still selected. The search entry
 * opens production search.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.StartActivityManager;
import com.zaldara.gundam.adapter.ProductListAdapter;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.ProductionBusiness;
import com.zaldara.gundam.business.interfaces.IGetRecommendProductionByAddQuestionListener;
import com.zaldara.gundam.domain.Production;
import com.zaldara.gundam.request.GetRecommendProductionByAddQuestionRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class DrawQuestionFragment extends Fragment implements 
		PullToRefreshBase.OnRefreshListener<ListView>, IGetRecommendProductionByAddQuestionListener{
	private PullToRefreshListView productList;
	private long refreshingStartTime;

	private ProductListAdapter listAdapter;
	private View rootView;
	private LinearLayout questionLibraryReward;
	private LinearLayout questionLibraryCommon;
	private LinearLayout[] tabs;
	/**
	 * The selected tab: 0 for common, 1 for reward. It is also the index into tabs and the type
	 * sent in each request.
	 */
	private int type = 0;
	/**
	 * Set by the first successful reply for each tab, even an empty one. After that, reload serves
	 * the cached list, and only pull-to-refresh asks the server again.
	 */
	private boolean isLoadCommon = false;
	private boolean isLoadReward = false;
	private boolean isCommon = true;
	/**
	 * Replaced only by a non-empty reply, so an empty reply keeps the earlier list.
	 */
	private List<Production> commonProductions = new ArrayList<>();
	private List<Production> rewardProductions = new ArrayList<>();

	private TextView empty;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_draw_question, container, false);
		initView();
		
		return rootView;
	}
	
	private void initView() {
		empty = (TextView) rootView.findViewById(R.id.empty);
		
		questionLibraryReward = (LinearLayout) rootView.findViewById(R.id.question_library_reward);
		questionLibraryReward.setOnClickListener(new SwitchClickListener(1));

		questionLibraryCommon = (LinearLayout) rootView.findViewById(R.id.question_library_common);
		questionLibraryCommon.setOnClickListener(new SwitchClickListener(0));
		
		productList = (PullToRefreshListView) rootView.findViewById(R.id.product_list);
		listAdapter = new ProductListAdapter(getActivity(), R.layout.product_list_item, 3);
		productList.setAdapter(listAdapter);
		productList.setOnRefreshListener(this);
		
		// Indexed by type: tabs[0] is common and tabs[1] is reward, matching the arguments given
		// to SwitchClickListener.
		tabs = new LinearLayout[2];
		tabs[0] = questionLibraryCommon;
		tabs[1] = questionLibraryReward;
		
		search = (TextView) rootView.findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int action = isCommon ? 3 : 4;
				StartActivityManager.startSearchProductionActivity(getActivity(), action);
			}
		});
	}

	private TextView search;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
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
		if(getContext() != null){
			Toast.makeText(getContext(), "网络链接异常", Toast.LENGTH_LONG).show();
		}
		productList.onRefreshComplete();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	public void reload(){
		// Clearing first leaves the list empty while an unloaded tab waits for its request.
		listAdapter.clear();
		
		if(type == 0){
			if(!isLoadCommon){
				// new Handler() posts to the calling thread's Looper, so reload must be called on
				// a thread with one, normally the main thread.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						refreshingStartTime = System.currentTimeMillis();
						productList.setRefreshing();
						getRecommendProduction();
					}
				}, 50);
			}else{
				listAdapter.addAll(commonProductions);
				listAdapter.notifyDataSetChanged();

				// Shows the empty text when the cached list has nothing, for example after a first
				// reply that succeeded but was empty.
				if(listAdapter.getCount() == 0){
					empty.setVisibility(View.VISIBLE);
				}else{
					empty.setVisibility(View.GONE);
				}
			}
		}
		
		if(type == 1){
			if(!isLoadReward){
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						refreshingStartTime = System.currentTimeMillis();
						productList.setRefreshing();
						getRecommendProduction();
					}
				}, 50);
			}else{
				listAdapter.addAll(rewardProductions);
				listAdapter.notifyDataSetChanged();

				if(listAdapter.getCount() == 0){
					empty.setVisibility(View.VISIBLE);
				}else{
					empty.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private void getRecommendProduction(){
		try {
			GetRecommendProductionByAddQuestionRequest request = new GetRecommendProductionByAddQuestionRequest();
			request.setUserId(CurrentUser.getUserId());
			// The request carries the type selected at send time, and the reply reports that type
			// back; the callback relies on the reported type rather than this field.
			request.setType(type);
			
			ProductionBusiness.getRecommendProductionByAddQuestion(this, request);
		} catch (Exception e) {
			productList.onRefreshComplete();
			Log.e("activityLog", "获取推荐出题动漫发生异常", e);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getRecommendProduction();
	}

	@Override
	public void onTokenError(BusinessResult result) {
		// A token error here only shows a toast and stops the spinner; it does not log the user
		// out as the other fragments do.
		if(getActivity() != null){
			Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
		}
		productList.onRefreshComplete();
	}

	@Override
	public void onGetRecommendProductionByAddQuestionListener(BusinessResult result,
            List<Production> productions, int type){
		// A failed reply leaves both caches and the adapter unchanged, but still updates the empty
		// text and stops the spinner.
		if(result.isSuccess()) {
			if (type == 0) {
				isLoadCommon = true;
			} else if(type == 1) {
				isLoadReward = true;
			}
			// A null or empty list marks the tab loaded but leaves its old cache and the adapter
			// as they were.
			if (productions != null && productions.size() > 0) {
				if (type == 0) {
					commonProductions.clear();
					commonProductions.addAll(productions);
				} else if (type == 1) {
					rewardProductions.clear();
					rewardProductions.addAll(productions);
				}
				// Compares the reply's type with the selected tab. For example, a reward reply
				// that arrives after the user has switched back to common is cached but not shown.
				if (type == DrawQuestionFragment.this.type) {
					listAdapter.clear();
					listAdapter.addAll(productions);
					listAdapter.notifyDataSetChanged();
				}
			}
		}
		// Reflects whatever the adapter holds now, which is the selected tab's data even when this
		// reply was not shown.
		if(listAdapter.getCount() == 0){
			empty.setVisibility(View.VISIBLE);
		}else{
			empty.setVisibility(View.GONE);
		}
		productList.onRefreshComplete();
	}
	
	/**
	 * Holds one fixed target type per tab layout; a click switches the selected tab and reloads
	 * the list.
	 */
	class SwitchClickListener implements View.OnClickListener{
		private int tempType;
		
		public SwitchClickListener(int type){
			this.tempType = type;
		}
		
		@Override
		public void onClick(View v) {
			// From type 0, clicking the reward layout hides tabs[1], shows tabs[0] and sets type
			// to 1. Clicking the layout of the tab already selected hides it and then shows it
			// again.
			tabs[tempType].setVisibility(View.GONE);
			tabs[DrawQuestionFragment.this.type].setVisibility(View.VISIBLE);
		
			DrawQuestionFragment.this.type = tempType;
			reload();
		}
	}
}
