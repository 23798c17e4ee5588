/*
 * Shows the posts of one named timeline in a pull-to-refresh list. Pulling down asks
 * TimelineBusiness for the latest posts, and pulling up asks for older ones. The answers come back
 * through the listener callbacks, which update the Timeline, notify the adapter and end the
 * refresh indicator. A blank header reserves room at the top of the list. When the user pulls from
 * the top, that header is swapped for a shift of the same height, and the isTop flag from the
 * scroll listener gates the swap.
 */
package com.zaldara.gundam.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.MainActivity;
import com.zaldara.gundam.adapter.PostListAdapter;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.TimelineBusiness;
import com.zaldara.gundam.business.interfaces.ITimelineListener;
import com.zaldara.gundam.domain.Timeline;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

import java.lang.reflect.Field;
import java.util.List;

public class TimelineFragment extends Fragment implements
		ITimelineListener,OnRefreshListener2<ListView>{

	PullToRefreshListView pullView;
	PostListAdapter adapter;
	Timeline timeline;
	TextView textView;
	ListView listView;
	LoadingLayout mHeaderLayout;
	private TextView goLook;

	boolean isStregnthShow = true;

	private final int ANIMATION_DURATION = 200;
	private boolean first = true;

	private final int ACTION_TAG_HEIGHT = Utils.dip2px(48);

	private HomeFragment homeFragment;
	private boolean isLoad = false;
	private LinearLayout empty;

	private long refreshingStartTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_timeline, container,
				false);
		init(rootView);

		// An empty adapter starts the first fetch automatically. Otherwise isLoad is set, so
		// getLatestPostsListener skips its first-load handling.
		if (adapter.getCount() == 0) {
			// 延迟200ms刷新
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// setRefreshing shows the indicator, and onPullDownToRefresh is called
					// directly because it ignores its argument.
					pullView.setRefreshing();
					onPullDownToRefresh(null);
				}
			}, 200);

		} else {
			isLoad = true;
		}

		return rootView;
	}

	private void init(View view) {
		String timelineName = getArguments().getString("TimeLineName");
		timeline = new Timeline(timelineName);
		pullView = (PullToRefreshListView) view
				.findViewById(R.id.timeline_pullToRefresh);
		listView = pullView.getRefreshableView();
		// 反射取出headerlayout
		try {
			// The pull-to-refresh header layout is a private field, read here by reflection. If
			// the lookup fails, the exception is swallowed and mHeaderLayout stays null.
			Field field = PullToRefreshBase.class
					.getDeclaredField("mHeaderLayout");
			field.setAccessible(true);
			mHeaderLayout = (LoadingLayout) field.get(pullView);
		} catch (Exception e) {
		}

		// NewsFeedActivity hosts this fragment too; only MainActivity has the home page.
		if (getActivity() instanceof MainActivity) {
			homeFragment = ((MainActivity) getActivity()).getHomeFragment();
		}
		
		pullView.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					State state, Mode direction) {
				// Only pulls that start while the list is at its top move the header, so pulls
				// after scrolling leave the layout alone.
				if (direction == Mode.PULL_FROM_START && isTop) {
					if (state == State.PULL_TO_REFRESH
							|| state == State.MANUAL_REFRESHING) {
						// 下拉时移除占位头部，并下移头部和列表
						if (textView.getParent() != null) {
							listView.removeHeaderView(textView);
							// The loading header and the list both shift down by the height of the
							// removed placeholder, so the content stays where it was drawn.
							mHeaderLayout.setTranslationY(ACTION_TAG_HEIGHT);
							listView.setTranslationY(ACTION_TAG_HEIGHT);
						}
					} else if (state == State.RESET) {
						// 恢复头部位置
						if (textView.getParent() == null) {
							mHeaderLayout.setTranslationY(0);
							listView.setTranslationY(0);
							// On RESET the shift is undone and the placeholder is put back, which
							// restores the layout used before the pull.
							listView.addHeaderView(textView);
						}

					}
				}

			}
		});
		
		listView.setOnScrollListener(new OnScrollListener() {
			
			// A value of -1 marks that no scroll has been seen yet, so the first onScroll call
			// only records the position.
			private int lastVisibleItem = -1;
			private boolean isStart = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					isStart = false;
				}else {
					isStart = true;
				}
			}
			
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (lastVisibleItem == -1) {
					lastVisibleItem = firstVisibleItem;
					return;
				} else {
					// After the first call lastVisibleItem is at least 0, so showing row 0 sets
					// isTop. isTop is cleared only while a scroll is in progress and the first
					// visible row is past 0.
					if (firstVisibleItem == 0 && lastVisibleItem >= 0) {
						isTop = true;
					} else if (isStart && firstVisibleItem > 0) {
						isTop = false;
					}
					lastVisibleItem = firstVisibleItem;
				}
				
			}
		});

		textView = new TextView(getActivity());
		textView.setHeight(ACTION_TAG_HEIGHT);
		// The placeholder is added before the adapter is set, which ListView on older platform
		// versions requires.
		listView.addHeaderView(textView);
		adapter = new PostListAdapter(getActivity(),
				R.layout.post_list_item, timeline);
		pullView.setAdapter(adapter);
		pullView.setOnRefreshListener(this);

		goLook = (TextView) view.findViewById(R.id.go_look);
		goLook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// homeFragment is null when the host is not MainActivity, and then the click does
				// nothing.
				if (homeFragment != null) {
					homeFragment
							.goFragmentIndex(2);
				}
			}
		});

		empty = (LinearLayout) view.findViewById(R.id.empty);
	}

	public Context getContext() {
		return getActivity();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
		}
		if (pullView != null) {
			pullView.onRefreshComplete();
		}

	}

	@Override
	public void getLatestPostsListener(BusinessResult result,
			List<Long> postIds) {
		if (result.isSuccess()) {
			timeline.addLastestPosts(postIds);
			adapter.notifyDataSetChanged();

			List<Long> latestPosts = timeline.getLatestPosts();
			if (latestPosts != null && latestPosts.size() > 0) {
				// The first entry of the updated latest list becomes the user's last post id, and
				// the pending news feed count is reset to zero.
				CurrentUser.setLastPostId(latestPosts.get(0));
			}
			CurrentUser.newsFeedCount = 0;
			checkEmpty();

			// 刷新最新post数
			if (homeFragment != null && getActivity() != null) {
				((MainActivity) getActivity()).refreshHomeNum();
			}

		} else if (getActivity() != null) {
			Toast.makeText(getActivity(), result.getFullMessage(),
					Toast.LENGTH_SHORT).show();
		}
		// This branch runs on the first answer only, whether it succeeded or failed. An empty
		// result on that answer sends the home page to index 2.
		if (!isLoad) {
			if (adapter.getCount() == 0) {
				// 列表为空时跳转到第2页
				if (homeFragment != null) {
					homeFragment.goFragmentIndex(2);
				}
			}

			isLoad = true;

			// 保证刷新状态有1.5秒的显示时间
			if (System.currentTimeMillis() - refreshingStartTime < 1500) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						pullView.onRefreshComplete();
					}
				}, 1300);
			} else {
				pullView.onRefreshComplete();
			}

		} else {
			// 一般刷新马上恢复
			pullView.onRefreshComplete();
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			// The start time is kept for the minimum display rule in getLatestPostsListener.
			refreshingStartTime = System.currentTimeMillis();
			User user = CurrentUser.getCurrentUser();
			// Any exception here, such as one from reading the current user, goes to
			// onErrorResponse(null). That shows the network toast and ends the refresh.
			TimelineBusiness.getLatestPosts(TimelineFragment.this,
					timeline.getLatestRequest(user.getUserId()));
		} catch (Exception e) {
			onErrorResponse(null);
		}
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			User user = CurrentUser.getCurrentUser();
			TimelineBusiness.getOlderPosts(TimelineFragment.this,
					timeline.getOlderRequest(user.getUserId()));
		} catch (Exception e) {
			onErrorResponse(null);
		}
	}

	@Override
	public void getOrderPostsListener(BusinessResult result,
			List<Long> postIds) {

		if (result.isSuccess()) {
			// Older posts are appended. Unlike the latest-posts path, there is no first-load or
			// empty-state handling.
			timeline.addOlderPosts(postIds);
			adapter.notifyDataSetChanged();
		} else if (getActivity() != null) {
			Toast.makeText(getActivity(), result.getFullMessage(),
					Toast.LENGTH_SHORT).show();
		}
		pullView.onRefreshComplete();
	}

	public void saveTimeline() {
		// The null check covers calls made before init has built the timeline.
		if (timeline != null) {
			timeline.saveCache();
		}

	}

	public boolean isStrengthShow() {
		return isStregnthShow;
	}

	@Override
	public void onTokenError(BusinessResult result) {
		CurrentUser.logoutAndStartLogin(getActivity());

	}

	public void removePost(Long postId) {
		timeline.removePost(postId);
		User user = CurrentUser.getCurrentUser();
		// The user's post count is lowered by one whether or not the id was in the timeline.
		user.setPostsCount(user.getPostsCount() - 1);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	boolean isTop = true;
	
	/**
	 * Jumps to the first row, then fetches after 200 ms. Unlike the first load, it does not call
	 * setRefreshing, so the indicator is not shown for this fetch.
	 */
	public void backTopAndRefresh() {
		listView.setSelection(0);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onPullDownToRefresh(null);
			}
		}, 200);
	}

	public void checkEmpty() {
		// The empty view is shown exactly when the adapter holds no posts.
		if (adapter.getCount() == 0) {
			empty.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.GONE);
		}
	}

}
