/*
 * Shows a pull-to-refresh list of productions recommended for review questions, with a search
 * shortcut and an empty-state label. A refresh, either pulled by the user or started by reload,
 * builds a request for the current user and passes it to ProductionBusiness. The answer arrives at
 * onGetRecommendProductionByReviewQuestionListener, which replaces the list contents on success
 * and ends the refresh indicator; onErrorResponse shows a toast and ends it too. isLoad records
 * that a first answer has arrived, after which reload does nothing.
 */
package com.zaldara.gundam.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.zaldara.gundam.business.interfaces.IGetRecommendProductionByReviewQuestionListener;
import com.zaldara.gundam.domain.Production;
import com.zaldara.gundam.request.GetRecommendProductionByAddQuestionRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class ReviewQuestionFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		IGetRecommendProductionByReviewQuestionListener {

	private View rootView;
	private ProductListAdapter listAdapter;
	private TextView empty;
	private PullToRefreshListView productList;
	private TextView search;
	/**
	 * Time at which reload started its refresh; used to keep the indicator visible a little longer
	 * when the first answer is fast.
	 */
	private long refreshingStartTime;
	/**
	 * Becomes true on the first answer, successful or not; onErrorResponse leaves it unchanged.
	 */
	private boolean isLoad = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_review_question, container, false);
		initView();
		return rootView;
	}

	private void initView() {

		productList = (PullToRefreshListView) rootView.findViewById(R.id.product_list);
		listAdapter = new ProductListAdapter(getActivity(), R.layout.product_list_item, 5);
		productList.setAdapter(listAdapter);
		productList.setOnRefreshListener(this);

		// 搜索
		search = (TextView) rootView.findViewById(R.id.search);
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StartActivityManager.startSearchProductionActivity(getContext(), 5);
			}
		});

		empty = (TextView) rootView.findViewById(R.id.empty);
	}
	
    /**
     * Returns the hosting activity, which is null while detached.
     */
    public Context getContext(){
    	return getActivity();
    }
    
	/**
	 * Acts only until the first answer has arrived; each call made before then posts another
	 * delayed refresh.
	 */
	public void reload(){
		if(!isLoad){
			// The Handler uses the calling thread's looper, so the runnable runs on that thread
			// after 200 ms.
			new Handler().postDelayed(new Runnable(){
	            public void run() {
	            	// 延时0.2秒再加载
	            	refreshingStartTime = System.currentTimeMillis();
	            	productList.setRefreshing();
	            	// Passes null because onRefresh does not use its argument.
	            	onRefresh(null);
	            }
	        },200);
		}
	}
	
	@Override
	public void onTokenError(BusinessResult result) {
		// A token error logs the user out and opens the login screen.
		CurrentUser.logoutAndStartLogin(getActivity());
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Only the toast needs the activity; the refresh indicator is ended either way.
		if(getActivity() != null){
			Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
		}
		productList.onRefreshComplete();
	}

	/**
	 * Builds the request with the current user id and type 0. If building or sending it throws,
	 * the refresh is ended so the indicator does not stay on screen.
	 */
	private void getRecommendProduction() {
		try {
			// 发起推荐出题动漫请求
			GetRecommendProductionByAddQuestionRequest request = new GetRecommendProductionByAddQuestionRequest();
			request.setUserId(CurrentUser.getUserId());
			request.setType(0);
			ProductionBusiness.getRecommendProductionByReviewQuestion(this, request);
		} catch (Exception e) {
			productList.onRefreshComplete();
			Log.e("activityLog", "获取推荐出题动漫发生异常", e);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// 下拉刷新
		getRecommendProduction();
	}

	@Override
	public void onGetRecommendProductionByReviewQuestionListener(BusinessResult result, List<Production> productions) {

		// A failed or empty answer leaves the previous items in place.
		if (result.isSuccess() && productions.size() > 0) {
			listAdapter.clear();
			listAdapter.addAll(productions);
			listAdapter.notifyDataSetChanged();
		}

		// 关闭下拉刷新
		if(!isLoad){
			isLoad = true;
			if(System.currentTimeMillis() - refreshingStartTime < 500){
				new Handler().postDelayed(new Runnable(){
		            public void run() {
		            	// 延时0.3秒停止加载
		            	productList.onRefreshComplete();
		            }
		        },300);
			}else{
				productList.onRefreshComplete();	
			}
		}else{
			productList.onRefreshComplete();
		}
		
		// The empty label follows the adapter's count, so a failure after earlier data keeps the
		// list visible.
		if (listAdapter.getCount() == 0) {
			// 无数据显示暂无
			empty.setVisibility(TextView.VISIBLE);
		} else {
			empty.setVisibility(TextView.GONE);
		}
	}
}
