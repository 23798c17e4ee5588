/*
 * Lists popular dimensions fetched with HotBusiness.getHotDimensions, showing a progress bar until
 * onGetHotDimensions replies. A successful reply appends the dimensions to the adapter. Every
 * reply hides the bar and reveals the content. The search row opens SearchDimensionActivity with a
 * slide-in transition, and tapping an item opens the info screen for that dimension's id.
 */
package com.zaldara.gundam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.adapter.DimensionListAdapter;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.HotBusiness;
import com.zaldara.gundam.business.interfaces.IHotDimensionListener;
import com.zaldara.gundam.domain.Dimension;
import com.zaldara.gundam.util.PendingTransitionUtil;

import java.util.List;

public class HotDimensionActivity extends BaseActivity implements
		IHotDimensionListener {

	private LinearLayout contentView;
	private ProgressBar loadingBar;
	private ListView listView;
	private View searchView;
	private DimensionListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and views are set up before super.onCreate, and the request is started after
		// it.
		setContentView(R.layout.activity_hot);
		initMyselfView();
		super.onCreate(savedInstanceState);
		try {
			HotBusiness.getHotDimensions(this);
		} catch (Exception e) {
			Log.e("activityLog", "获取热门次元发生异常", e);
			loadingBar.setVisibility(View.INVISIBLE);
			// If the request cannot be started, the bar is hidden and the base error handler runs
			// with a null error.
			onErrorResponse(null);
		}
	}

	private void initMyselfView() {
		contentView = (LinearLayout) findViewById(R.id.hot_content);
		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
		listView = (ListView) contentView.findViewById(R.id.hot_list);
		searchView = contentView.findViewById(R.id.search);
		// The id R.id.search is looked up twice: once within contentView as the click target and
		// once in the whole window as a TextView for its label.
		TextView searchTitle = (TextView) findViewById(R.id.search);
		searchTitle.setText("搜索次元");
		TextView title = (TextView) findViewById(R.id.desc);
		title.setText("热门次元");
		adapter = new DimensionListAdapter(this, R.layout.dimension_list_item);
		listView.setAdapter(adapter);
		searchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HotDimensionActivity.this,
						SearchDimensionActivity.class);
				startActivity(intent);
				PendingTransitionUtil.doPendingTransition(
						HotDimensionActivity.this,
						PendingTransitionUtil.TRANSITION_RIGHT_IN);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Dimension dimension = (Dimension) parent
						.getItemAtPosition(position);
				StartActivityManager.startDimensionInfoActivity(
						HotDimensionActivity.this, dimension.getDimensionId());
			}
		});
	}

	public Context getContext() {
		return this;
	}

	@Override
	public void onGetHotDimensions(BusinessResult result,
			List<Dimension> hotDimensions) {
		if (result.isSuccess()) {
			adapter.addAll(hotDimensions);
			adapter.notifyDataSetChanged();
		}
		// The bar is hidden and the content shown even when the result failed, leaving an empty
		// list in that case.
		loadingBar.setVisibility(View.INVISIBLE);
		contentView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void finish() {
	    super.finish();
	    PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}

}
