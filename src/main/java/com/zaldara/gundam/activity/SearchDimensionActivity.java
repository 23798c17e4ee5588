/*
 * Searches dimensions by keyword and offers to create one when no result has exactly that name.
 * Submitting the search view saves the keyword, reuses one QueryRequest and one progress dialog,
 * and calls DimensionBusiness.querDimension with this activity as the listener.
 * onQueryDimensionListener or onErrorResponse then stops the pull indicator and dismisses the
 * dialog. Pull-down repeats the last submitted keyword, and pull-up only ends the indicator. A
 * footer row built in onCreate is attached or detached depending on the first result, and tapping
 * it checks the user's level and existing ownership before the creation screen opens.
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
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.adapter.DimensionListAdapter;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.DimensionBusiness;
import com.zaldara.gundam.business.DimensionMap;
import com.zaldara.gundam.business.interfaces.IQueryDimensionListener;
import com.zaldara.gundam.domain.Dimension;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.request.QueryRequest;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class SearchDimensionActivity extends BaseActivity implements IQueryDimensionListener , PullToRefreshBase.OnRefreshListener2<ListView>{
	private SearchView searchView;
	private PullToRefreshListView refreshListView;
	private DimensionListAdapter adapter;
	private boolean isSearchIng = false;
	/**
	 * Stays empty until the first submit, so a pull-down before any search sends no request.
	 */
	private String keyword = "";//保存用户输入的关键字
	private ProgressDialog loading;//加载提示框
	/**
	 * Created on first use with the current user's id and then reused; only its keyword changes
	 * between searches.
	 */
	private QueryRequest request;
	/**
	 * Wrapper attached to the result list as a footer; getParent() being non-null is how the code
	 * tells whether it is currently shown.
	 */
	private RelativeLayout createdLayout;
	private TextView created;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		searchView = (SearchView)findViewById(R.id.search);
		searchView.setQueryHint("搜索或创建感兴趣的次元");

		searchView.setFocusableInTouchMode(false);

		refreshListView = (PullToRefreshListView)findViewById(R.id.search_data_list);
		/* 下拉刷新相应的动作 */
		refreshListView.setOnRefreshListener(this);
		//初始化数据
		adapter = new DimensionListAdapter(this,R.layout.dimension_list_item);
		refreshListView.setAdapter(adapter);
		
		createdLayout = new RelativeLayout(this);
		
		created = new TextView(this);
		int padding = Utils.dip2px(10);
		created.setPadding(padding, padding, padding, padding);
		created.setGravity(Gravity.CENTER);
		created.setBackgroundResource(R.drawable.button_bg_1);
		// These params size the label inside the wrapper; the wrapper's own list params are set
		// later, when it is first added as a footer.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		createdLayout.setGravity(Gravity.CENTER);
		createdLayout.setPadding(0,Utils.dip2px(10),0,Utils.dip2px(10));
		createdLayout.addView(created,params);
		//创建次元
		createdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//非5级以上的用户不能创建次元
				User user = CurrentUser.getCurrentUser();
				// Level 4 or below is refused here; level 5 and up go on to the ownership check.
				if(user.getLevel() < 5){
					Toast.makeText(SearchDimensionActivity.this, "当前等级未达到5级\n暂时不能创建次元", Toast.LENGTH_LONG).show();
					return;
				}
				//一个人只能创建一个次元
				boolean isKing = false;
				Long userId = CurrentUser.getUserId();
				List<Dimension> dimensionList = CurrentUser.getUserDimensionList();
				if(dimensionList!=null && dimensionList.size()>0){
					// The user owns a dimension when its owner id equals the current id, and one
					// match is enough to block creation.
					for(Dimension dimension:dimensionList){
						if(dimension.getUserId().equals(userId)){
							isKing = true;
							break;
						}
					}
				}
				if(isKing){
					Toast.makeText(SearchDimensionActivity.this, "不许贪心，只能当一个元首噢～", Toast.LENGTH_LONG).show();
				}else{
					//跳转至创建次元页面
					StartActivityManager.startAddDimensionActivity(SearchDimensionActivity.this);
				}
			}
		});
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus means a new query is about to be typed, so the old results and the
				// create prompt are removed.
				if(hasFocus){
					adapter.clear();
					if(createdLayout.getParent() != null){
						ListView listView = refreshListView.getRefreshableView();
						listView.removeFooterView(createdLayout);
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
					// Dropping focus hides the keyboard, and because the focus listener acts only
					// on gaining focus, the list is left alone for the incoming results.
					searchView.clearFocus();
					User user = CurrentUser.getCurrentUser();
					try {
						// The dialog is built once and shown again on later searches, so every
						// path that ends a query only has to cancel it.
						if(CheckUtil.isNull(loading)){
							loading = ProgressDialog.show(SearchDimensionActivity.this, "","加载中");
						}else{
							loading.show();
						}
						if(CheckUtil.isNull(request)){
							request = new QueryRequest(""+user.getUserId());
						}
						// Saved before the call so the result handler can compare names against it
						// and pull-down can repeat it.
						keyword = str;
						request.setKeyword(str);
						DimensionBusiness.querDimension(SearchDimensionActivity.this, request);
					}catch(Exception e){
						e.printStackTrace();
						// Cancelled here because the query could not be started.
						loading.cancel();
					}
				}
				// Returning true tells SearchView the submit has been handled, so it takes no
				// default action.
				return true;
			}
		});

		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows that do not come from the adapter, such as the footer, give null and are
				// ignored.
				Dimension dimension = (Dimension)parent.getItemAtPosition(position);
				if(dimension!=null){
					StartActivityManager.startDimensionInfoActivity(SearchDimensionActivity.this, dimension.getDimensionId());
				}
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
		// the result handler later cancels.
		if(CheckUtil.isNotNull(keyword)){
			User user = CurrentUser.getCurrentUser();
			if(CheckUtil.isNull(request)){
				request = new QueryRequest(""+user.getUserId());
			}
			request.setKeyword(keyword);
			try {
				DimensionBusiness.querDimension(SearchDimensionActivity.this, request);
			} catch (Exception e) {
				Log.e("activityLog", "SearchUserActivity onPullDownToRefresh request exception " + e.getMessage(), e);
			}
		}else{
			// With nothing to search, the indicator is stopped at once so it does not keep
			// spinning.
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
		// Both the pull indicator and the dialog are stopped, since the error can follow either a
		// submit or a pull-down.
		refreshListView.onRefreshComplete();
		if(loading != null){
			loading.cancel();
		}
		super.onErrorResponse(error);
	}
	
	/**
	 * Rebuilds the list from dimensionList; whether the create prompt is shown depends on the
	 * first item alone.
	 */
	@Override
	public void onQueryDimensionListener(BusinessResult result ,List<Dimension> dimensionList) {
		refreshListView.onRefreshComplete();
		// 清除之前的搜索数据
		adapter.clear();

		ListView listView = refreshListView.getRefreshableView();
		// 新的搜索数据
		if (dimensionList != null && dimensionList.size() > 0) {
			// Only the first name is compared, exactly: with keyword "Gundam", a first result
			// "Gundam" hides the prompt, while a first result "Gundam SEED" shows it even if an
			// exact match appears further down.
			if(dimensionList.get(0).getName().equals(keyword)){
				//次元已经存在
				if(createdLayout.getParent() != null){
					// 删除原来的底部信息
					listView.removeFooterView(createdLayout);
				}
			}else{
				//将搜索的词语显示出来
				if(createdLayout.getParent() == null){
					created.setText("没有找到\""+keyword+"\"的次元，创建一个？");
					@SuppressWarnings("deprecation")
					AbsListView.LayoutParams layoutparams = (AbsListView.LayoutParams)createdLayout.getLayoutParams();
					if(layoutparams == null){
						// Footer rows need AbsListView.LayoutParams; they are made the first time
						// and kept for later additions.
						layoutparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
						createdLayout.setLayoutParams(layoutparams);
					}
					listView.addFooterView(createdLayout);
				}
			}
			for(Dimension dimension:dimensionList){
				// Each result is shown and also registered in DimensionMap.
				adapter.add(dimension);
				//把搜索到的次元数据放入DimensionMap管理
				DimensionMap.putDimension(dimension);
			}
		}else{
			//将搜索的词语显示出来
			if(createdLayout.getParent() == null ){
				// With no results the prompt is offered for the keyword, unless it is already
				// attached.
				created.setText("没有找到\""+keyword+"\"的次元，创建一个？");
				@SuppressWarnings("deprecation")
				AbsListView.LayoutParams layoutparams = (AbsListView.LayoutParams)createdLayout.getLayoutParams();
				if(layoutparams == null){
					layoutparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
					createdLayout.setLayoutParams(layoutparams);
				}
				listView.addFooterView(createdLayout);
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
