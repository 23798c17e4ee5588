/*
 * Searches productions by name, with behaviour set by a mode passed in the launching intent.
 * onCreate reads the "model" extra first, because both the adapter and the analytics label depend
 * on it. A submit saves the keyword, reuses one SearchProductionRequest and one progress dialog,
 * calls ProductionBusiness.queryProduction with this activity as the listener, and logs a
 * "searchProduction" event. onQueryProductionListener rebuilds the list or shows a not-found
 * header, and onErrorResponse stops the dialog and the indicator. Pull-down repeats the last
 * keyword, and pull-up only ends the indicator.
 */
package com.zaldara.gundam.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.adapter.ProductListAdapter;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.ProductionBusiness;
import com.zaldara.gundam.business.interfaces.IQueryProductionListener;
import com.zaldara.gundam.domain.Production;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.request.SearchProductionRequest;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchProductionActivity extends BaseActivity implements IQueryProductionListener , PullToRefreshBase.OnRefreshListener2<ListView>{
	private SearchView searchView;
	private PullToRefreshListView refreshListView;
	private ProductListAdapter adapter;
	private boolean isSearchIng = false;
	/**
	 * Stays empty until the first submit, so a pull-down before any search sends nothing.
	 */
	private String keyword = "";//保存用户输入的关键字
	private ProgressDialog loading;//加载提示框
	private SearchProductionRequest request;
	private TextView header;
	
	/**
	 * Mode from the intent's "model" extra, 1 when the extra is absent; it is given to the adapter
	 * and picks the analytics label.
	 */
	private int model;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Must run before the adapter is built, since the adapter takes model as an argument.
		initData();
		searchView = (SearchView)findViewById(R.id.search);
		searchView.setQueryHint("请输入动漫名称");

		searchView.setFocusableInTouchMode(false);

		refreshListView = (PullToRefreshListView)findViewById(R.id.search_data_list);
		/* 下拉刷新相应的动作 */
		refreshListView.setOnRefreshListener(this);
		//初始化数据
		adapter = new ProductListAdapter(this,R.layout.product_list_item,model);
		refreshListView.setAdapter(adapter);

		// Not-found message, attached as a list header only when a search returns nothing;
		// getParent() tells whether it is shown.
		header = new TextView(this);
		int padding = (Utils.dip2px(10));
		header.setPadding(padding, padding, padding, padding);
		header.setGravity(Gravity.CENTER);
		header.setText("没有找到符合条件的动漫" +
				"\n我们正在将更多的动漫作品添加进来，尽情期待" +
				"\n如果你有急需要添加的动漫" +
				"\n请在意见反馈中告诉我们" +
				"\nヾ(*´▽‘*)ﾉ");
		
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus means a new query is coming, so the old results and the not-found
				// header are removed.
				if(hasFocus){
					adapter.clear();
					if(header.getParent() != null){
						ListView listView = refreshListView.getRefreshableView();
						listView.removeHeaderView(header);
					}
				}
			}
		});
		
		//设置提交时的监听
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String str){
				str.length();
				return false;
			}
			
			@Override
			public boolean onQueryTextSubmit(String str) {
				if(!isSearchIng){
					// Dropping focus hides the keyboard; the focus listener acts only on gaining
					// focus, so the list is kept for the results.
					searchView.clearFocus();
					try {
						// Built once and shown again later, so each path that ends a query only
						// cancels it.
						if(CheckUtil.isNull(loading)){
							loading = ProgressDialog.show(SearchProductionActivity.this, "","加载中");
						}else{
							loading.show();
						}
						if(CheckUtil.isNull(request)){
							// Created on the first submit with the current user's id; afterwards
							// only the keywords change.
							request = new SearchProductionRequest(CurrentUser.getUserId());
						}
						keyword = str;
						request.setKeywords(str);
						ProductionBusiness.queryProduction(SearchProductionActivity.this, request);

						Map<String,String> map = new HashMap<String,String>();
						// Mode 2 gives "添加", 3 or 4 give "出题", 5 gives "审题"; any other mode,
						// including the default 1, sends the event with an empty map.
						if(model == 2){
							map.put("model", "添加");
						}else if(model == 3 || model == 4){
							map.put("model", "出题");
						}else if(model == 5){
							map.put("model", "审题");
						}
						// Logged after the query is dispatched, so a dispatch that throws skips
						// the event.
						MobclickAgent.onEvent(N13Application.getContext(),  "searchProduction", map);

					}catch(Exception e){
						e.printStackTrace();
						loading.cancel();
					}
				}
				// Returning true marks the submit as handled, so SearchView takes no default
				// action.
				return true;
			}
		});

	}


	private void initData(){
		model = getIntent().getIntExtra("model", 1);
	}
	public Context getContext() {
		return this;
	}

	/*
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Only a keyword from an earlier submit is refreshed; that submit also created the dialog
		// the result handler cancels.
		if(CheckUtil.isNotNull(keyword)){
			User user = CurrentUser.getCurrentUser();
			if(CheckUtil.isNull(request)){
				request = new SearchProductionRequest(user.getUserId());
			}
			request.setKeywords(keyword);
			try {
				ProductionBusiness.queryProduction(this, request);
			} catch (Exception e) {
				Log.e("activityLog", "SearchProductionActivity onPullDownToRefresh request exception " + e.getMessage(), e);
			}
		}else{
			refreshListView.onRefreshComplete();
		}
	}

	/*
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// No paging: pulling up only ends the indicator.
		refreshListView.onRefreshComplete();
	}

	/*
	 * 网络异常处理
	 * @see com.android.volley.Response.ErrorListener#onErrorResponse
	 * (com.android.volley.VolleyError)
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		// Stops both indicators, since the error can follow either a submit or a pull-down.
		if(loading != null){
			loading.cancel();
		}
		refreshListView.onRefreshComplete();
		super.onErrorResponse(error);
	}
	
	@Override
	public void finish() {
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}

	@Override
	public void onQueryProductionListener(BusinessResult result,List<Production> productionList) {
		refreshListView.onRefreshComplete();
		// On failure the previous results and header stay as they were; only the indicator and
		// dialog stop and a toast is shown.
		if (!result.isSuccess()) {
			loading.cancel();
			Toast.makeText(this, "搜索失败，请稍后重试", Toast.LENGTH_SHORT).show();
			return;
		}
		// 清除之前的搜索数据
		adapter.clear();

		ListView listView = refreshListView.getRefreshableView();
		// 新的搜索数据
		if (productionList != null && productionList.size() > 0) {
			// Results were found, so any not-found header from an earlier search is removed before
			// the list is filled.
			if(header.getParent() != null){
				// 删除原来的头部信息
				listView.removeHeaderView(header);
			}
			for(Production production:productionList){
				adapter.add(production);
			}
		}else{
			//显示未找到的提示
			if(header.getParent() == null ){
				@SuppressWarnings("deprecation")
				AbsListView.LayoutParams layoutparams = (AbsListView.LayoutParams)header.getLayoutParams();
				// Header rows need AbsListView.LayoutParams; they are made once and reused when
				// the header is added again.
				if(layoutparams == null){
					layoutparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
					header.setLayoutParams(layoutparams);
				}
				listView.addHeaderView(header);
			}
		}
		adapter.notifyDataSetChanged();
		loading.cancel();
	}
}
