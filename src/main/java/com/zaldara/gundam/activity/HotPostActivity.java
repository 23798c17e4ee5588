/*
 * Shows a list of hot posts. onCreate binds the views and attaches a PostListAdapter to an empty
 * Timeline, then asks HotBusiness for hot posts with this activity as the listener. The answer
 * arrives in onGetHotPosts, which appends the post ids to the timeline and refreshes the list. The
 * success callback, the error callback and a synchronous exception all end by removing the loading
 * bar from the root view. Closing plays a right-out transition.
 */
package com.zaldara.gundam.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.adapter.PostListAdapter;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.HotBusiness;
import com.zaldara.gundam.business.interfaces.IHotPostsListener;
import com.zaldara.gundam.domain.Timeline;
import com.zaldara.gundam.util.PendingTransitionUtil;

import java.util.List;

/**
 * 热帖Activity
 */
public class HotPostActivity extends BaseActivity implements IHotPostsListener {
    /**
     * 对应的UI控件
     */
    private FrameLayout rootView;       //根节点
    private ListView listView;          //列表Ui
    private ProgressBar loadingBar;     //加载中Bar

    /**
     * 列表需要的数据类和适配器
     */
    private Timeline timeline;              //时间轴
    private PostListAdapter adapter;        //列表适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_hot_post);
        initMyselfView();
        // The views, timeline and adapter exist before the base class is created and before the
        // request is sent, so the callback always finds them ready.
        super.onCreate(savedInstanceState);
        getHotPosts();
    }

    /**
     * 初始化UI控件
     */
    protected void initMyselfView(){
        rootView = (FrameLayout) findViewById(R.id.post_info_root);
        listView = (ListView) findViewById(R.id.hot_post_list);
        // The bar is looked up inside rootView because loadingComplete detaches it from that same
        // parent.
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_bar);

        listView.setDivider(null);
        timeline= new Timeline("hotPost",false);
        adapter = new PostListAdapter(this, R.layout.post_list_item, timeline);
        listView.setAdapter(adapter);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The bar is removed before the base handler runs, so a failed load does not leave the
        // spinner showing.
        loadingComplete();
        super.onErrorResponse(volleyError);
    }

    /**
     * 加载完成
     */
    private void loadingComplete(){
        rootView.removeView(loadingBar);
    }

    /**
     * 开始查询热帖
     */
    private void getHotPosts(){
        //调用获取热帖方法
        try{
            // Only exceptions thrown while issuing the call are caught here; network failures come
            // back through onErrorResponse instead.
            HotBusiness.getHotPosts(this);
        }catch (Exception e){
            Log.e("activityLog", "获取热门帖子发生异常", e);
            //如果发生异常，则执行错误处理方法
            onErrorResponse(null);
        }
    }

    public Context getContext() {
        return this;
    }

    /**
     * 获取热门帖子
     *
     * @param result        业务处理结果
     * @param posts         热帖集合
     */
    @Override
    public void onGetHotPosts(BusinessResult result, List<Long> posts) {
        // On failure the list stays empty, but the bar is still removed below.
        if(result.isSuccess()){
            // The callback delivers post ids (Long), and the timeline holds them for the adapter
            // to render.
            timeline.addLastestPosts(posts);
            adapter.notifyDataSetChanged();
        }
        loadingComplete();
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set right after super.finish so that it applies to this activity's
        // exit.
        PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
    }

}
