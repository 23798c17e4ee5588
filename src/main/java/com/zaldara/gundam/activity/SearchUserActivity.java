/*
 * Searches users by keyword and lists the matches in a pull-to-refresh list. A submit saves the
 * keyword, reuses one QueryRequest and one progress dialog, and calls AccountBusiness.querUser
 * with this activity as the listener. onQueryUserListener replaces the list contents and shows or
 * hides a not-found header, while onErrorResponse stops the indicator and the dialog. Pull-down
 * repeats the last keyword, pull-up only ends the indicator, and tapping a user opens that user's
 * detail screen.
 */
package com.zaldara.gundam.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.adapter.UserListAdapter;
import com.zaldara.gundam.business.AccountBusiness;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.interfaces.IQueryUserListener;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.request.QueryRequest;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class SearchUserActivity extends BaseActivity implements IQueryUserListener , PullToRefreshBase.OnRefreshListener2<ListView>{
	private SearchView searchView;
	private PullToRefreshListView refreshListView;
	private UserListAdapter adapter;
	private boolean isSearchIng = false;
	/**
	 * Stays empty until the first submit, so pull-down sends nothing before a search.
	 */
	private String keyword = "";//保存用户输入的关键字
	private ProgressDialog loading;//加载提示框
	/**
	 * Created on the first submit with the current user's id, then reused with only the keyword
	 * changed.
	 */
	private QueryRequest request;
	/**
	 * Not-found message, attached as a list header only after an empty result; getParent() tells
	 * whether it is shown.
	 */
	private TextView header;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		searchView = (SearchView)findViewById(R.id.search);

		searchView.setFocusableInTouchMode(false);

		refreshListView = (PullToRefreshListView)findViewById(R.id.search_data_list);
		/* 下拉刷新相应的动作 */
		refreshListView.setOnRefreshListener(this);
		//初始化数据
		adapter = new UserListAdapter(this,R.layout.user_list_item ,6);
		refreshListView.setAdapter(adapter);

		header = new TextView(this);
		int padding = (Utils.dip2px(10));
		header.setPadding(padding, padding, padding, padding);
		header.setGravity(Gravity.CENTER);
		header.setText("没有找到符合条件的好友");
		
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus means a new query is coming, so the old results and the header are
				// removed.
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
					// focus, so the list is kept.
					searchView.clearFocus();
					User user = CurrentUser.getCurrentUser();
					try {
						// Built once and shown again on later searches, so each path that ends a
						// query only cancels it.
						if(CheckUtil.isNull(loading)){
							loading = ProgressDialog.show(SearchUserActivity.this, "","加载中");
						}else{
							loading.show();
						}
						if(CheckUtil.isNull(request)){
							request = new QueryRequest(""+user.getUserId());
						}
						// Saved so pull-down can repeat the same search later.
						keyword = str;
						request.setKeyword(str);
						AccountBusiness.querUser(SearchUserActivity.this, request);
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

		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows that are not adapter data, such as the header, give null and are skipped.
				User user = (User)parent.getItemAtPosition(position);
				if(user == null){
					return;
				}
				// The whole User object is handed on, not just its id.
				StartActivityManager.startUserDetailActivity(SearchUserActivity.this, user);
			}
			
		});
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
				request = new QueryRequest(""+user.getUserId());
			}
			request.setKeyword(keyword);
			try {
				AccountBusiness.querUser(SearchUserActivity.this, request);
			} catch (Exception e) {
				Log.e("activityLog", "SearchUserActivity onPullDownToRefresh request exception " + e.getMessage(), e);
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
	public void onQueryUserListener(BusinessResult result ,List<User> userList) {
		// The result flag is not checked here: a null or empty userList clears the list and shows
		// the not-found header whatever the outcome.
		refreshListView.onRefreshComplete();
		// 清除之前的搜索数据
		adapter.clear();

		ListView listView = refreshListView.getRefreshableView();
		// 新的搜索数据
		if (userList != null && userList.size() > 0) {
			if(header.getParent() != null){
				// 删除原来的头部信息
				listView.removeHeaderView(header);
			}
			for(User user:userList){
				adapter.add(user);
			}
		}else{
			//显示未找到的提示
			if(header.getParent() == null ){
				@SuppressWarnings("deprecation")
				AbsListView.LayoutParams layoutparams = (AbsListView.LayoutParams)header.getLayoutParams();
				// Header rows need AbsListView.LayoutParams; they are made once and kept for later
				// additions.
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
	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish() so the right-out animation replaces the default exit.
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}
}
