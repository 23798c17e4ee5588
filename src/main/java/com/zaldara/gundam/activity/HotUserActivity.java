/*
 * Shows hot users in a list, with a search entry that opens SearchUserActivity. onCreate binds the
 * views, then asks HotBusiness for hot users with this activity as the listener. onGetHotUsers
 * fills the adapter, stores the users in EntityMap, hides the loading bar and reveals the content.
 * Tapping a row opens that user's detail page through StartActivityManager.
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

import com.zaldara.gundam.EntityMap.EntityMap;
import com.zaldara.gundam.R;
import com.zaldara.gundam.adapter.UserListAdapter;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.HotBusiness;
import com.zaldara.gundam.business.interfaces.IHotUserListener;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.util.PendingTransitionUtil;

import java.util.List;

/**
 * 热门用户Activity
 */
public class HotUserActivity extends BaseActivity implements IHotUserListener {
    /**
     * 对应的UI控件
     */
    private LinearLayout contentView;       //主view
    private View searchView;                //搜索view
    private ListView listView;              //列表Ui
    private ProgressBar loadingBar;         //加载中Bar

    /**
     * 列表需要的数据类和适配器
     */
    private UserListAdapter adapter;        //列表适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_hot);
        initMyselfView();
        // super.onCreate runs after the views are bound, and the request is sent only after that.
        super.onCreate(savedInstanceState);
        try{
            HotBusiness.getHotUsers(this);
        }catch (Exception e){
            Log.e("activityLog", "获取热门用户发生异常", e);
            // If issuing the call throws, the callback never arrives, so the bar is hidden here
            // before the base error handler gets a null error.
            loadingBar.setVisibility(View.INVISIBLE);
            //如果发生异常，则执行错误处理方法
            onErrorResponse(null);
        }

    }

    /**
     * 初始化本页面UI
     */
    private void initMyselfView(){
        //获取UI控件
        contentView = (LinearLayout) findViewById(R.id.hot_content);
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);

        listView= (ListView) contentView.findViewById(R.id.hot_list);
        searchView = contentView.findViewById(R.id.search);
        // The third argument is passed to UserListAdapter as given.
        adapter = new UserListAdapter(this, R.layout.user_list_item,1);
        listView.setAdapter(adapter);

        //查询点击监听
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(HotUserActivity.this, SearchUserActivity.class);
                startActivity(in);
                // The right-in transition is applied immediately after starting the search screen
                // so that it animates that entry.
                PendingTransitionUtil.doPendingTransition(HotUserActivity.this, PendingTransitionUtil.TRANSITION_RIGHT_IN);
            }
        });

        //列表点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Each row item is a User because the adapter is filled only with the User list
                // from onGetHotUsers.
                User user = (User)parent.getItemAtPosition(position);
                StartActivityManager.startUserDetailActivity(HotUserActivity.this, user);
            }
        });
    }

    public Context getContext() {
        return this;
    }

    /**
     * 获取热门用户
     *
     * @param result        业务处理结果
     * @param hotUsers      热门用户集合
     */
    @Override
    public void onGetHotUsers(BusinessResult result, List<User> hotUsers) {
        if(result.isSuccess()){
            adapter.addAll(hotUsers);
            // The same users are stored in EntityMap as well as shown in the list.
            EntityMap.putUsers(hotUsers);
            adapter.notifyDataSetChanged();
        }
        // The bar is hidden and the content is revealed whether or not the request succeeded; on
        // failure the list is simply empty.
        loadingBar.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        // The right-out transition runs after super.finish, matching the right-in used when
        // opening search.
        PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
    }
}
