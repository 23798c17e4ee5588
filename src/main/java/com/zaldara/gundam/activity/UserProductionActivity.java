/*
 * Shows a pull-to-refresh list of the productions of the user whose id comes in the "UserId"
 * intent extra. onCreate builds the list, titles the action bar from the user cached in EntityMap,
 * then starts a first pull-down load after a short delay. A pull-down asks ProductionBusiness for
 * items newer than the adapter's first row, and a pull-up asks for items older than its last row.
 * Results come back through the IGetUserProductionListener callbacks, which prepend or append to
 * the adapter. The success, exception and Volley error paths each stop the refresh indicator.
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
import com.zaldara.gundam.business.interfaces.IGetUserProductionListener;
import com.zaldara.gundam.domain.Production;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.request.GetUserProductionRequest;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class UserProductionActivity extends BaseActivity implements IGetUserProductionListener,
		OnRefreshListener2<ListView> {

	private PullToRefreshListView productList;
	/**
	 * Id of the user whose productions are listed; it is 0 when the "UserId" extra is absent.
	 */
	private Long targetUserId;
	private ProductListAdapter listAdapter;
	private TextView empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_production);
		// 获取用户Id
		this.targetUserId = this.getIntent().getLongExtra("UserId", 0L);
		this.initView();

		ActionBar bar = getActionBar();
		// If EntityMap has no cached user for this id, the lookup gives null and the action bar
		// keeps its default title.
		User targetUser = EntityMap.getUser(this.targetUserId);
		if (bar != null && targetUser != null) {
			bar.setTitle(targetUser.getNickName() + "添加的观物");
		}

		// After 200 ms the header spinner is shown and the same code path as a manual pull-down
		// runs; null is passed because onPullDownToRefresh never reads its argument.
		this.productList.postDelayed(new Runnable() {

			@Override
			public void run() {
				productList.setRefreshing();
				onPullDownToRefresh(null);
			}
		}, 200);
	}

	private void initView() {
		this.productList = (PullToRefreshListView) this.findViewById(R.id.product_list);
		// The adapter is created before being attached, so the refresh callbacks can call getCount
		// on it at any time.
		this.listAdapter = new ProductListAdapter(this, R.layout.product_list_item, 6);
		this.productList.setOnRefreshListener(this);
		this.productList.setAdapter(this.listAdapter);
		this.empty = (TextView) this.findViewById(R.id.empty);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			GetUserProductionRequest requset = new GetUserProductionRequest();
			requset.setTargetUserId(this.targetUserId);
			requset.setUserId(CurrentUser.getUserId());
			// Row 0 holds the newest item, so its business id becomes the request's minimum id; an
			// empty list sends 0 to fetch the first page.
			if (this.listAdapter.getCount() > 0) {
				Production last = this.listAdapter.getItem(0);
				requset.setMinUserProductionId(last.getBusinessId());
			} else {
				requset.setMinUserProductionId(0L);
			}
			ProductionBusiness.getLatestUserProduction(this, requset);
		} catch (Exception e) {
			Log.e("activityLog", "获取用户观物发生异常", e);
			this.productList.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			GetUserProductionRequest requset = new GetUserProductionRequest();
			requset.setTargetUserId(this.targetUserId);
			requset.setUserId(CurrentUser.getUserId());

			// The last row is the oldest shown, so its business id becomes the request's maximum
			// id for the next older page.
			int srcCount = this.listAdapter.getCount();
			if (srcCount > 0) {
				//  设置最大Id
				Production last = this.listAdapter.getItem(srcCount - 1);
				requset.setMaxUserProductionId(last.getBusinessId());
			} else {
				requset.setMinUserProductionId(0L);
			}
			ProductionBusiness.getOlderUserProduction(this, requset);
		} catch (Exception e) {
			Log.e("activityLog", "获取用户观物发生异常", e);
			this.productList.onRefreshComplete();
		}
	}

	@Override
	public void onGetLatestUserProduction(BusinessResult result, List<Production> list) {
		if (result.isSuccess()) {
			if (list != null && list.size() > 0) {
				int newCount = list.size();
				// An empty adapter takes the batch in order. Otherwise rows are inserted at index
				// 0 from the batch's end backwards, so the batch keeps its order above the old
				// rows: with rows [C,D] and batch [A,B], B goes in first giving [B,C,D], then A
				// gives [A,B,C,D].
				if (this.listAdapter.isEmpty()) {
					this.listAdapter.addAll(list);
				} else {
					for (int i = newCount - 1; i > -1; i--) {
						this.listAdapter.insert(list.get(i), 0);
					}
				}
				this.listAdapter.notifyDataSetChanged();
			}
		}
		// This runs even when the request failed, so a failed first load still shows the empty
		// view.
		this.checkEmpty();
		this.productList.onRefreshComplete();

	}

	@Override
	public void onGetOlderUserProduction(BusinessResult result, List<Production> list) {
		// The empty view is not rechecked here; it keeps the state set by the last newer-items
		// callback.
		if (result.isSuccess()) {
			if (list != null && list.size() > 0) {
				this.listAdapter.addAll(list);
			}
			this.listAdapter.notifyDataSetChanged();
		}
		this.productList.onRefreshComplete();

	}

	private void checkEmpty() {
		if (this.listAdapter.getCount() == 0) {
			this.empty.setVisibility(View.VISIBLE);
		} else {
			this.empty.setVisibility(View.GONE);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The base class handles the error itself; this override only stops the refresh indicator.
		super.onErrorResponse(error);
		this.productList.onRefreshComplete();
	}

	@Override
	public void finish() {
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}

}
