/*
 * Shows the current user's own productions in a pull-to-refresh list. Pulling down replaces the
 * list with the latest items, and pulling up appends older ones after the last shown item. Each
 * pull builds a GetUserProductionRequest and passes it to a static ProductionBusiness call, which
 * reports back through this fragment's listener callbacks; those callbacks refill the adapter and
 * stop the refresh spinner. reload() starts the first load, and the first latest-result may switch
 * the parent product fragment to index 1. initView must run in onCreateView before any callback,
 * because the callbacks use its views and adapter.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.BaseActivity;
import com.zaldara.gundam.activity.MainActivity;
import com.zaldara.gundam.adapter.ProductListAdapter;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.ProductionBusiness;
import com.zaldara.gundam.business.interfaces.IGetUserProductionListener;
import com.zaldara.gundam.domain.Production;
import com.zaldara.gundam.request.GetUserProductionRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

//用户自己的观物
public class MyProductFragment extends Fragment implements
        IGetUserProductionListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView productList;
    private ProductListAdapter listAdapter;
    private View rootView;
    private TextView empty;
    private TextView emptyArrow;
    /**
     * Parent fragment taken from MainActivity, used only to switch to index 1 when the first load
     * leaves the list empty.
     */
    private ProductFragment productFragment;
    /**
     * Stamped by reload() just before the automatic pull-down, so the first result can tell how
     * long the spinner has been showing.
     */
    private long refreshingStartTime;
    /**
     * Set by the first onGetLatestUserProduction; until then reload() keeps starting loads and the
     * first-load branch has not run.
     */
    boolean isLoad = false;


    public MyProductFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_product, container, false);
        initView();
        return rootView;
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        productList = (PullToRefreshListView) rootView.findViewById(R.id.product_list);
        listAdapter = new ProductListAdapter(getActivity(), R.layout.product_list_item, 1);
        productList.setOnRefreshListener(this);
        productList.setAdapter(listAdapter);
        empty = (TextView) rootView.findViewById(R.id.empty);
        emptyArrow = (TextView) rootView.findViewById(R.id.empty_arrow);
        // The host must be a MainActivity, or this cast throws.
        productFragment = ((MainActivity) getActivity()).getProductFragment();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the host activity, which is null once the fragment is detached; onErrorResponse
     * checks for that before showing a toast.
     */
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (getContext() != null) {
            Toast.makeText(getContext(), "网络链接异常", Toast.LENGTH_LONG).show();
        }
        // Network errors from either pull direction end here, hiding the spinner and updating the
        // empty hint.
        complete();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    public void onTokenError(BusinessResult result) {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            // A token error logs the user out through the host, skipped when already detached.
            baseActivity.logout();
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        try {
            GetUserProductionRequest request = new GetUserProductionRequest();
            request.setTargetUserId(CurrentUser.getUserId());
            request.setUserId(CurrentUser.getUserId());
            request.setMinUserProductionId(0L);
            ProductionBusiness.getLatestUserProduction(this, request);
        } catch (Exception e) {
            Log.e("activityLog", "获取用户观物发生异常", e);
            // Stops the spinner if building or sending the request throws, so the list does not
            // stay in refreshing state.
            productList.onRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        try {
            GetUserProductionRequest request = new GetUserProductionRequest();
            request.setTargetUserId(CurrentUser.getUserId());
            request.setUserId(CurrentUser.getUserId());
            // The last item's business id becomes the upper bound, e.g. with 20 items the id of
            // item 19. An empty list falls back to the same minimum id 0 that pull-down uses.
            int count = listAdapter.getCount();
            if (count > 0) {
                Production lastProduct = listAdapter.getItem(count - 1);
                request.setMaxUserProductionId(lastProduct.getBusinessId());
            } else {
                request.setMinUserProductionId(0L);
            }
            ProductionBusiness.getOlderUserProduction(this, request);
        } catch (Exception e) {
            Log.e("activityLog", "获取用户观物发生异常", e);
            productList.onRefreshComplete();
        }
    }

    @Override
    public void onGetLatestUserProduction(BusinessResult result,
                                          List<Production> productionList) {
        if (result.isSuccess()) {
            if (productionList != null && productionList.size() > 0) {
                // The list is replaced only by a successful, non-empty result, so a failed or
                // empty result keeps the old items.
                listAdapter.clear();
                listAdapter.addAll(productionList);
                listAdapter.notifyDataSetChanged();
            }
        }
        if (!isLoad) {
            isLoad = true;
            // On the first result, if nothing is shown even after keeping the old items, the
            // parent switches to its tab index 1.
            if (listAdapter.getCount() == 0) {
                productFragment.goFragmentIndex(1);
            }
            // Keeps the spinner visible a little longer after a fast first load: a result at 200
            // ms finishes 300 ms later, while one at 800 ms finishes at once.
            if(System.currentTimeMillis()-refreshingStartTime < 500){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        complete();
                    }
                }, 300);
            }else {
                complete();
            }
        } else {
            complete();
        }
    }

    private void complete() {
        checkEmpty();
        productList.onRefreshComplete();
    }

    @Override
    public void onGetOlderUserProduction(BusinessResult result,
                                         List<Production> productionList) {
        if (result.isSuccess()) {
            if (productionList != null && productionList.size() > 0) {
                listAdapter.addAll(productionList);
            }
            // Older results only stop the spinner and do not call checkEmpty, so the empty hint is
            // left as it was.
            listAdapter.notifyDataSetChanged();
        }
        productList.onRefreshComplete();
    }

    public void reload() {
        if (!isLoad) {
            // Waits 200 ms, then shows the spinner and calls the pull-down handler directly; its
            // view argument is unused, so null is passed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshingStartTime = System.currentTimeMillis();
                    productList.setRefreshing();
                    onPullDownToRefresh(null);
                }
            }, 200);

        }
    }
    /**
     * Shows the empty text and its arrow only when the adapter holds no items.
     */
    private void checkEmpty() {
        if (listAdapter.getCount() == 0) {
            empty.setVisibility(View.VISIBLE);
            emptyArrow.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
            emptyArrow.setVisibility(View.GONE);
        }
    }

}
