/*
 * Shows a two-page ViewPager fed by DimensionViewPagerAdapter, with two tab layouts and a search
 * link. Tapping a tab moves the pager to that page. The page-change listener then recolours the
 * tabs and sets the action bar title from tabTitle. currIndex tracks the highlighted tab, so its
 * background can be reset when another page is selected. The search link opens the dimension
 * search screen through StartActivityManager.
 */
package com.zaldara.gundam.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.adapter.DimensionViewPagerAdapter;
import com.zaldara.gundam.util.PendingTransitionUtil;

public class DimensionActivity extends BaseActivity {

	private ViewPager viewPager;

	private RelativeLayout myDimension;

	private RelativeLayout recommendDimension;

	private DimensionViewPagerAdapter dimensionViewPagerAdapter;

	private RelativeLayout[] tabs;

	private TextView search;

	/**
	 * Action bar titles by page index, in the same order as tabs.
	 */
	private String[] tabTitle = {"我的次元", "热门推荐" };

	private int currIndex = 0;

	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dimension);
		// The layout is set before super.onCreate, and the action bar is read only after it.
		super.onCreate(savedInstanceState);
		actionBar = getActionBar();
		initView();
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		// With two pages, a limit of 2 keeps both pages alive while switching.
		viewPager.setOffscreenPageLimit(2);
		dimensionViewPagerAdapter = new DimensionViewPagerAdapter(getSupportFragmentManager());
		myDimension = (RelativeLayout) findViewById(R.id.my_dimension);
		recommendDimension = (RelativeLayout) findViewById(R.id.recommend_dimension);

		myDimension.setOnClickListener(new ViewPagerItemClickListener(0));
		recommendDimension.setOnClickListener(new ViewPagerItemClickListener(1));

		tabs = new RelativeLayout[2];
		tabs[0] = myDimension;
		tabs[1] = recommendDimension;
		viewPager.setCurrentItem(currIndex);
		// The page-change listener is registered later, so the first page's title is set directly.
		actionBar.setTitle(tabTitle[0]);
		
		viewPager.setAdapter(dimensionViewPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {
				// Moving from page 0 to 1 resets tab 0 to the action bar colour, highlights tab 1,
				// and sets currIndex to 1.
				tabs[currIndex].setBackgroundResource(R.color.action_bar_color);
				tabs[index].setBackgroundResource(R.color.tab_selected);
				currIndex = index;
				actionBar.setTitle(tabTitle[currIndex]);
			}
		});
		search = (TextView) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartActivityManager.startSearchDimensionActivity(DimensionActivity.this);
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}

	/**
	 * Bound to a fixed page index; the page-change listener then updates the tabs and the title.
	 */
	private class ViewPagerItemClickListener implements View.OnClickListener {

		private int index = 0;

		public ViewPagerItemClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}
}
