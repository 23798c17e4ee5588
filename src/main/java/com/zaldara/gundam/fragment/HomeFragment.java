/*
 * Hosts a three-page home screen: a CustomViewPager backed by HomeViewPagerAdapter holds pages 0,
 * 1 and 2, which the code treats as timeline, dimension and look. Three tab headers switch pages
 * on click, and the indicator view of the selected tab follows the current page. The page
 * fragments are taken from the adapter so the public methods can forward save, scroll, refresh and
 * delete calls to the visible page, chosen by currIndex. All views and fragments are assigned in
 * initView, so every public method except getCurrIndex, isHideActionBar and getContext needs
 * onCreateView to have run first.
 */
package com.zaldara.gundam.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.adapter.HomeViewPagerAdapter;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.view.CustomViewPager;
import com.zaldara.gundam.view.NumberNotifyView;
import com.umeng.analytics.MobclickAgent;

/**
 * 主页Fragment
 *
 */
public class HomeFragment extends Fragment {

	/** 关注板块数字提示 */
	private NumberNotifyView tabFocusNotify;
	/** 维度板块数字提示 */
	private NumberNotifyView tabDimensionNotify;

	/** 首页分页控件 */
	private CustomViewPager viewPager;
	/** 分页Adapter */
	private HomeViewPagerAdapter homeViewPagerAdapter;

	/**
	 * Page fragments taken from the adapter; the public methods below call them directly by
	 * currIndex: 0 timeline, 1 dimension, 2 look.
	 */
	private TimelineFragment timelineFragment;
	private LookPostFragment lookPostFragment;
	private DimensionFragment dimensionFragment;

	/** 当前所在分页索引 */
	private int currIndex = 0;

	/** 板块Title */
	private TextView[] tabs;

	/** 标识是否隐藏顶部BAR */
	private boolean isHideActionBar = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		viewPager = (CustomViewPager) rootView.findViewById(R.id.vPager);
		// With three pages, a limit of 2 keeps both other pages within reach from any position,
		// e.g. from page 0 pages 1 and 2 both stay alive, so switching tabs does not tear page
		// views down.
		viewPager.setOffscreenPageLimit(2);
		// The child fragment manager ties the page fragments to this fragment's lifecycle, not the
		// activity's.
		homeViewPagerAdapter = new HomeViewPagerAdapter(getChildFragmentManager());

		// 取出每个Fragment
		timelineFragment = homeViewPagerAdapter.getTimelineFragment();
		lookPostFragment = homeViewPagerAdapter.getLookPostFragment();
		dimensionFragment = homeViewPagerAdapter.getDimensionFragment();

		viewPager.setAdapter(homeViewPagerAdapter);
		// currIndex starts at 0 to match this page; from here on only onPageSelected keeps it in
		// step.
		viewPager.setCurrentItem(0);
		TextView tabFocusBg = (TextView) rootView.findViewById(R.id.tab_focus_bg);
		TextView tabLookBg = (TextView) rootView.findViewById(R.id.tab_look_bg);
		TextView tabDimensionBg = (TextView) rootView.findViewById(R.id.tab_dimension_bg);
		// tabs is indexed by page: focus 0, dimension 1, look 2, the same order the click
		// listeners below use.
		tabs = new TextView[3];
		tabs[0] = tabFocusBg;
		tabs[1] = tabDimensionBg;
		tabs[2] = tabLookBg;
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// 分页切换事件
				tabs[currIndex].setVisibility(View.INVISIBLE);
				// Moving from page 0 to 2 hides tabs[0] and shows tabs[2]; currIndex is updated
				// last because it names the indicator to hide on the next change.
				tabs[index].setVisibility(View.VISIBLE);
				currIndex = index;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		RelativeLayout tabFocus = (RelativeLayout) rootView.findViewById(R.id.tab_focus);
		tabFocus.setOnClickListener(new ViewPagerItemClickListener(0));
		RelativeLayout tabDimension = (RelativeLayout) rootView.findViewById(R.id.tab_dimension);
		tabDimension.setOnClickListener(new ViewPagerItemClickListener(1));
		RelativeLayout tabLook = (RelativeLayout) rootView.findViewById(R.id.tab_look);
		tabLook.setOnClickListener(new ViewPagerItemClickListener(2));

		tabFocusNotify = (NumberNotifyView) rootView.findViewById(R.id.tab_focus_notify);
		tabFocusNotify.setMax(9);
		tabDimensionNotify = (NumberNotifyView) rootView.findViewById(R.id.tab_dimension_notify);
		tabDimensionNotify.setMax(9);
	}

	public Context getContext() {
		// Returns the host activity, which is null while the fragment is detached.
		return getActivity();
	}

	/** 保存信息流 */
	public void saveTimeline() {
		// Needs onCreateView to have run, since timelineFragment is only assigned in initView.
		timelineFragment.saveTimeline();
	}

	/** 刷新未读信息流数量 */
	public void refreshNewNum() {
		// Only the focus badge is refreshed here; tabDimensionNotify is not set anywhere after
		// initView in this class.
		tabFocusNotify.setNum(CurrentUser.newsFeedCount);
	}

	/** 当前是否隐藏顶部Actionbar */
	public boolean isHideActionBar() {
		return isHideActionBar;
	}

	public int getCurrIndex() {
		return currIndex;
	}

	/** 当前分页返回顶部并刷新 */
	public void backTopAndRefresh() {
		// Only the timeline (0) and look (2) pages react; with page 1 selected the call does
		// nothing.
		if (currIndex == 0) {
			timelineFragment.backTopAndRefresh();
		} else if (currIndex == 2) {
			lookPostFragment.backTopAndRefresh();
		}
	}

	/** 删除帖子，有可能不存在 */
	public void removePost(Long postId) {
		// Only the selected page is asked to drop the post; with page 1 selected nothing is
		// removed.
		if (currIndex == 0) {
			timelineFragment.removePost(postId);
		} else if (currIndex == 2) {
			lookPostFragment.removePost(postId);
		}
	}

	/** 首页分页点击监听器 */
	private class ViewPagerItemClickListener implements View.OnClickListener {
		/**
		 * Page index this tab switches to, fixed at construction.
		 */
		private int index = 0;

		/**
		 * 构造点击监听器
		 * 
		 * @param position
		 *            分页索引
		 */
		public ViewPagerItemClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			// false jumps without a smooth scroll; onPageSelected still fires when the page
			// changes and moves the indicator.
			viewPager.setCurrentItem(index, false);
			if (index == 0) {
				MobclickAgent.onEvent(N13Application.getContext(), "dimension");
			} else if (index == 1) {
				MobclickAgent.onEvent(N13Application.getContext(), "focus");
			} else if (index == 2) {
				// Clicking the look tab reloads its posts every time, even when that page is
				// already selected.
				lookPostFragment.reloadPost();
				MobclickAgent.onEvent(N13Application.getContext(), "lookLook");
			}

		}
	}

	/** 跳转指定Fragment页面 */
	public void goFragmentIndex(int index) {
		// Unlike a tab click, jumping to page 1 here also loads dimension data, and no analytics
		// event is sent.
		viewPager.setCurrentItem(index, false);
		if (index == 1) {
			dimensionFragment.loadData();
		}
		if (index == 2) {
			lookPostFragment.reloadPost();
		}
	}
}
