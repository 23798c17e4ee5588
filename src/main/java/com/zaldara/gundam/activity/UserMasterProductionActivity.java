/*
 * Lists the productions returned for the user whose id comes in the "UserId" intent extra, in a
 * pull-to-refresh list paged by business id. Pull-down asks ProductionBusiness for entries
 * relative to the first item shown, and pull-up asks for entries after the last item. The two
 * listener callbacks merge the results into the adapter. The first load starts 200 ms after
 * onCreate, by showing the refresh indicator and calling onPullDownToRefresh directly.
 */
package com.zaldara.gundam.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldara.gundam.EntityMap.EntityMap;
import com.zaldara.gundam.R;
import com.zaldara.gundam.adapter.ProductListAdapter;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.ProductionBusiness;
import com.zaldara.gundam.business.interfaces.IGetUserMasterProductionListener;
import com.zaldara.gundam.domain.Production;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.request.GetUserMasterProductionRequest;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class UserMasterProductionActivity extends BaseActivity implements
		IGetUserMasterProductionListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView productList;
	private ProductListAdapter listAdapter;
	private Long targetUserId;
	private TextView empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_master_production);
		// A missing extra gives 0. The action bar title uses the nickname only when the user is
		// already in EntityMap.
		targetUserId = getIntent().getLongExtra("UserId", 0);
		initView();
		ActionBar actionBar = this.getActionBar();
		User user=EntityMap.getUser(targetUserId);
		if(actionBar!=null && user!=null){
			actionBar.setTitle(user.getNickName()+"获得的达人");
		}
		productList.postDelayed(new Runnable(){
			@Override
			public void run() {
				productList.setRefreshing();
				// onPullDownToRefresh never reads its refreshView argument, so null can be passed
				// here.
				UserMasterProductionActivity.this.onPullDownToRefresh(null);
			}
		}, 200);
	}

	private void initView() {
		productList = (PullToRefreshListView) findViewById(R.id.product_list);
		listAdapter = new ProductListAdapter(this, R.layout.product_list_item,
				6);
		productList.setOnRefreshListener(this);
		productList.setAdapter(listAdapter);
		empty=(TextView)findViewById(R.id.empty);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		try{
			GetUserMasterProductionRequest request = new GetUserMasterProductionRequest();
			request.setTargetUserId(targetUserId);
			request.setUserId(CurrentUser.getUserId());
			// The first item's business id is sent as minId; an empty list sends 0.
			if(listAdapter.getCount()>0){
				Production opinion = listAdapter.getItem(0);
				request.setMinId(opinion.getBusinessId());
			}else{
				request.setMinId(0L);
			}
			ProductionBusiness.getLatestUserMasterProduction(this, request);
		} catch (Exception e) {
			Log.e("activityLog", "获取用户观物发生异常", e);
			productList.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		try{
			GetUserMasterProductionRequest request = new GetUserMasterProductionRequest();
			request.setTargetUserId(targetUserId);
			request.setUserId(CurrentUser.getUserId());
			// The last item's business id becomes maxId. With an empty list only minId 0 is set,
			// and maxId is left unset.
			int count=listAdapter.getCount();
			if(count>0){
				Production opinion = listAdapter.getItem(count - 1);
				request.setMaxId(opinion.getBusinessId());
			}else{
				request.setMinId(0L);
			}
			ProductionBusiness.getOlderUserMasterProduction(this, request);
		} catch (Exception e) {
			Log.e("activityLog", "获取用户观物发生异常", e);
			productList.onRefreshComplete();
		}
	}
	private void checkEmpty(){
		if(listAdapter.getCount() == 0){
			empty.setVisibility(View.VISIBLE);
		}else{
			empty.setVisibility(View.GONE);
		}
	}
	@Override
	public void onGetLatestUserMasterProductionListener(
			BusinessResult result, List<Production> list) {
		if (result.isSuccess()) {
			if (list != null && list.size() > 0) {
				int sizeR=list.size();
				// insert newer items at the top of the list
				if(listAdapter.isEmpty()){
					listAdapter.addAll(list);
				}else{
					for(int i=sizeR-1;i>-1;i--){
						listAdapter.insert(list.get(i), 0);
					}
				}
				listAdapter.notifyDataSetChanged();
			}
		}
		// The empty label is updated only after pull-down loads, whether or not they succeeded.
		checkEmpty();
		productList.onRefreshComplete();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		productList.onRefreshComplete();
	}

	@Override
	public void onGetOlderUserMasterProductionListener(
			BusinessResult result, List<Production> list) {
		if (result.isSuccess()) {
			if (list != null && list.size() > 0) {
				listAdapter.addAll(list);
			}
			listAdapter.notifyDataSetChanged();
		}
		productList.onRefreshComplete();
	}
	@Override
	public void finish() {
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}
}
