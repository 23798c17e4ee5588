/*
 * Shows a pull-to-refresh list of "look" posts held in a Timeline that the adapter reads from.
 * Pulling down requests the newest posts with timestamp 0 and replaces the timeline. Pulling up
 * requests older posts from the timestamp saved by the last successful response and appends them.
 * Either response, or a failure, removes the one-time centre loading bar and ends the pull
 * animation. A blank header row of ACTION_TAG_HEIGHT sits at the top of the list and is swapped
 * for translations while a pull is running; the scroll listener keeps isTop, which gates that
 * swap.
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
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.MainActivity;
import com.zaldara.gundam.adapter.PostListAdapter;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.TimelineBusiness;
import com.zaldara.gundam.business.interfaces.ITimelineByTimeListener;
import com.zaldara.gundam.domain.Timeline;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.request.GetLookPostRequest;
import com.zaldara.gundam.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

import java.lang.reflect.Field;
import java.util.List;

public class LookPostFragment extends Fragment implements  ITimelineByTimeListener,PullToRefreshBase.OnRefreshListener2<ListView> {

	PullToRefreshListView pullView;
	ListView listView;
	PostListAdapter adapter;
	Timeline timeline; 
	FrameLayout rootLayout;
	private ProgressBar loadingBar;
	TextView textView;
	boolean isStregnthShow = true;
	LoadingLayout mHeaderLayout;
	private final int ANIMATION_DURATION = 200;
	/**
	 * Cursor from the latest successful response, sent on the next pull-up so older posts continue
	 * from there; it is 0 until a response succeeds.
	 */
	private long lastTimestamp;
	private boolean first = true;
	private final int ACTION_TAG_HEIGHT = Utils.dip2px(48);
	private HomeFragment homeFragment;
	private int page = 1;
	/**
	 * Written by the scroll listener and read by the pull listener; starts true because the list
	 * opens at its top.
	 */
	boolean isTop = true;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_look_post, container, false);
		initView(rootView);
		return rootView;
	}

	private void initView(View view){

		rootLayout = (FrameLayout) view.findViewById(R.id.post_info_root);
		//中心加载指示
		loadingBar = (ProgressBar) view.findViewById(R.id.loading_bar);

		timeline = new Timeline("hotPost",false);

		pullView = (PullToRefreshListView) view.findViewById(R.id.post_list);
		listView = pullView.getRefreshableView();
		//通过反射取得下拉刷新的头部布局
		try{
			// Reads the library's private header field; if the lookup throws, the exception is
			// swallowed and mHeaderLayout stays null.
			Field field = PullToRefreshBase.class.getDeclaredField("mHeaderLayout");
			field.setAccessible(true);
			mHeaderLayout = (LoadingLayout)field.get(pullView);

		}catch(Exception e){
		}

		// NewsFeedActivity hosts this fragment too; only MainActivity has the home page.
		if (getActivity() instanceof MainActivity) {
			homeFragment = ((MainActivity)getActivity()).getHomeFragment();
		}
		pullView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>(){

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,PullToRefreshBase.State state,PullToRefreshBase.Mode direction) {

				// The header swap only happens for pulls from the top while the list is scrolled
				// to its top.
				if(direction == PullToRefreshBase.Mode.PULL_FROM_START && isTop){
					if(state == PullToRefreshBase.State.PULL_TO_REFRESH){
						// When the header row is still attached, removing it shortens the content
						// by ACTION_TAG_HEIGHT (48dp), so the pull header and list are both moved
						// down 48dp and nothing visibly jumps.
						if(textView.getParent()!=null){
							listView.removeHeaderView(textView);
							mHeaderLayout.setTranslationY(ACTION_TAG_HEIGHT);
							listView.setTranslationY(ACTION_TAG_HEIGHT);

						}
					}else if(state == PullToRefreshBase.State.RESET){
						// On reset the swap is undone: translations go back to 0 and the blank row
						// is re-added, but only if it is not already attached.
						if(textView.getParent()==null){
							mHeaderLayout.setTranslationY(0);
							listView.setTranslationY(0);
							listView.addHeaderView(textView);
						}
							
					}
					
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			private int lastVisibleItem = -1;
			private boolean isStart = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					isStart = false;
				}else{
					isStart = true;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The first callback only records a position, so isTop can change only from the
				// second callback on.
				if(lastVisibleItem == -1){
					lastVisibleItem = firstVisibleItem;
				}else{
					if(firstVisibleItem == 0 && lastVisibleItem>=0){
						isTop = true;
					}else if(isStart && firstVisibleItem>0){
						isTop = false;

					}
					lastVisibleItem = firstVisibleItem;
				}
			}

		});
		textView = new TextView(getActivity());
		textView.setHeight(ACTION_TAG_HEIGHT);
		listView.addHeaderView(textView);

		// The adapter and this fragment share one Timeline; the response callbacks change it and
		// then call notifyDataSetChanged.
		adapter = new PostListAdapter(getActivity(), R.layout.post_list_item, timeline);
		pullView.setAdapter(adapter);
		pullView.setOnItemClickListener(adapter);
		pullView.setOnRefreshListener(this);
	}

	public void reloadPost(){
		// Fetches only when the list is empty; adapter is null until onCreateView has run.
		if((adapter != null) && (adapter.getCount() == 0)){
			getHotPosts();
		}
	}

	public Context getContext() {
		return getActivity();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		loadingComplete();
		// getActivity is null once the fragment is detached, so the toast is skipped then.
		if(getActivity()!=null){
			Toast.makeText(getActivity(), "网络链接异常", Toast.LENGTH_LONG).show();
		}
		
		pullView.onRefreshComplete();
	}

	private void loadingComplete(){
		// The bar is removed from its parent once and never re-added, so later refreshes show only
		// the pull header.
		if(loadingBar.getParent()!=null){
			rootLayout.removeView(loadingBar);
		}
	}

	/**
	 * 获取看看帖子
	 */
	private void getHotPosts() {
		// Passing null is fine because onPullDownToRefresh never reads its argument.
		onPullDownToRefresh(null);
	}

	@Override
	public void onTokenError(BusinessResult result) {
		CurrentUser.logoutAndStartLogin(getActivity());
	}

	@Override
	public void getLatestPostsListener(BusinessResult result,List<Long> posts, long timestamp) {

		if(result.isSuccess()){
			lastTimestamp = timestamp;
			// A newest-posts result replaces the whole timeline rather than merging.
			timeline.clearPosts();
			timeline.addLastestPosts(posts);
			adapter.notifyDataSetChanged();
		}
		loadingComplete();
		pullView.onRefreshComplete();
	}
	@Override
	public void getOrderPostsListener(BusinessResult result,List<Long> posts, long timestamp) {
		if(result.isSuccess()){
			lastTimestamp = timestamp;
			timeline.addOlderPosts(posts);
			adapter.notifyDataSetChanged();
		}
		loadingComplete();
		pullView.onRefreshComplete();
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		try{


			GetLookPostRequest request = new GetLookPostRequest();
			request.setUserId(CurrentUser.getUserId());
			request.setTimestamp(0);
			TimelineBusiness.getLookLatestPosts(this , request);

			
		}catch(Exception e){
			Log.e("activityLog", "获取看看帖子发生异常", e);
			// Reports the thrown error through the normal failure path; the error argument is not
			// read there.
			onErrorResponse(null);
		}
		
		
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		try{

			GetLookPostRequest request = new GetLookPostRequest();
			request.setUserId(CurrentUser.getUserId());
			request.setTimestamp(lastTimestamp);
			TimelineBusiness.getLookOlderPosts(this , request);


			
		}catch(Exception e){
			Log.e("activityLog", "获取看看帖子发生异常", e);
			onErrorResponse(null);
		}
		
		
	}
	public void removePost(Long postId){
		timeline.removePost(postId);

		User user = CurrentUser.getCurrentUser();
		// Keeps the signed-in user's cached post count in step with the removal.
		user.setPostsCount(user.getPostsCount()-1);
		adapter.notifyDataSetChanged();
	}
	
	//回到顶部并刷新最新帖子
	public void backTopAndRefresh(){
		listView.setSelection(0);
		// The refresh is posted 200 ms later, on the Looper of the calling thread, to give the
		// jump to the top time to finish.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				onPullDownToRefresh(null);
			}
		},ANIMATION_DURATION);
		
		
	}
}
