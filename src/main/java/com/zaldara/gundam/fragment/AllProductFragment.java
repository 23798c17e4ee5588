/*
 * Shows the production library in four sections and fetches it from the server on demand. The host
 * calls reload, which after a 200 ms delay shows the progress bar and sends a request built from
 * the current user id. The reply arrives in onGettAllLibProduction, which fills the adapter's four
 * lists, enables display and hides the bar. isLoad and lastUpdateTime together decide whether a
 * later reload is skipped. Network errors show a toast, and token errors log the user out through
 * the hosting BaseActivity.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.BaseActivity;
import com.zaldara.gundam.adapter.ProductionLibraryListAdapter;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.ProductionBusiness;
import com.zaldara.gundam.business.interfaces.IGetAllLibProductionListener;
import com.zaldara.gundam.domain.Production;
import com.zaldara.gundam.request.UserIdRequest;
import com.zaldara.gundam.util.DateUtil;

import java.util.Date;
import java.util.List;

public class AllProductFragment extends Fragment implements IGetAllLibProductionListener {
	private ListView content;
	
	private ProductionLibraryListAdapter libraryListAdapter;
	private View rootView;
	private ProgressBar loadingBar;
	/**
	 * Set to construction time, so before the first success only isLoad can force a fetch.
	 */
	private long lastUpdateTime = System.currentTimeMillis();
	/**
	 * Set only on a successful reply, so a failed fetch leaves it false and the next reload tries
	 * again.
	 */
	boolean isLoad = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_all_product, container, false);
		initView();
		return rootView;
	}
	
	private void initView() {
		content = (ListView) rootView.findViewById(R.id.content);
		libraryListAdapter = new ProductionLibraryListAdapter(this.getContext(), 0);
		content.setAdapter(libraryListAdapter);
		
		loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

    /**
     * Returns the host activity, which is null once the fragment is detached; the callbacks check
     * it before showing anything.
     */
    public Context getContext() {
        return this.getActivity();
    }

	@Override
	public void onErrorResponse(VolleyError arg0) {
		// The reply may arrive after detach, so both the toast and hiding the bar are skipped in
		// that case.
		if(getContext() != null){
			Toast.makeText(getContext(), "网络链接异常", Toast.LENGTH_LONG).show();
			loadingBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onTokenError(BusinessResult result) {
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity != null) {
			activity.logout();
		}
	}

	@Override
	public void onGettAllLibProduction(BusinessResult result, 
			List<Production> hotProductions, 
			List<Production> newMasterProductions,
			List<Production> newAddProductions,
			List<Production> waitQuestionProductions) {
		// On failure the adapter keeps its previous lists, but the bar is still hidden below.
		if(result.isSuccess()){
			isLoad = true;
			lastUpdateTime = System.currentTimeMillis();
			libraryListAdapter.setHotProductions(hotProductions);
			libraryListAdapter.setNewMasterProductions(newMasterProductions);
			libraryListAdapter.setNewAddProductions(newAddProductions);
			libraryListAdapter.setWaitQuestionProductions(waitQuestionProductions);
			libraryListAdapter.setShow(true);
			libraryListAdapter.notifyDataSetChanged();
		}
		
		loadingBar.setVisibility(View.GONE);
	}
	
	public void reload(){
		// Fetches when nothing has loaded yet, or when DateUtil.compareDate4Hour between now and
		// the last success exceeds 2. For example, a result of 3 passes, while 2 does not and
		// skips the fetch.
		if(!isLoad || isNeedUpdate()){
			// new Handler() binds to the calling thread's Looper, so reload must be called on a
			// thread that has one, normally the main thread.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadingBar.setVisibility(View.VISIBLE);
					getProductionLibrary();
				}
			}, 200);
		}
	}
	
	
	/**
	 * 获取动漫库
	 */
	private void getProductionLibrary(){
		// Exceptions while building or sending the request are logged and not rethrown.
		try {
			UserIdRequest request = new UserIdRequest(CurrentUser.getUserId());
			ProductionBusiness.getAllLibProduction(this, request);
		} catch (Exception e) {
			Log.e("activityLog", "获取动漫库发生异常", e);
		}
	}
	
	private boolean isNeedUpdate(){
		return DateUtil.compareDate4Hour(new Date(), DateUtil.getDateByTime(lastUpdateTime)) > 2;
	}
}
