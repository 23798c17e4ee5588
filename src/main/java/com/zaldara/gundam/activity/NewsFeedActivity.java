/*
 * Shows two post lists in a ViewPager, with two header views acting as tabs. Tapping a tab jumps
 * to its page, and the page-change listener moves the tab highlight and sets the action bar title
 * from tabTitle. An always-visible menu item opens post creation, and finish applies a right-out
 * transition.
 */
package com.zaldara.gundam.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaldara.gundam.R;
import com.zaldara.gundam.adapter.HomeViewPagerAdapter;
import com.zaldara.gundam.fragment.LookPostFragment;
import com.zaldara.gundam.fragment.TimelineFragment;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.view.CustomViewPager;

public class NewsFeedActivity extends BaseActivity {

	private HomeViewPagerAdapter newsFeedViewPagerAdapter;
	private CustomViewPager viewPager;
	private RelativeLayout[] tabs;
	private RelativeLayout myFocusPost;
	private RelativeLayout hotPost;
	/**
	 * Index of the selected page. It must stay within 0..1 to match tabs and tabTitle, and the
	 * page listener uses it to un-highlight the previous tab.
	 */
	private int currIndex = 0;
	private ActionBar actionBar;
	private String[] tabTitle = {"我关注的","热门帖子"};
	private TimelineFragment timelineFragment;
	private LookPostFragment hotPostFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_news_feed);
		super.onCreate(savedInstanceState);
		actionBar = getActionBar();
		initView();
	}

	private void initView() {
		viewPager = (CustomViewPager) findViewById(R.id.vPager);
		// With only two pages, this limit keeps both fragments attached while switching between
		// them.
		viewPager.setOffscreenPageLimit(2);
		 newsFeedViewPagerAdapter = new HomeViewPagerAdapter(getSupportFragmentManager());
		 // References are taken from the adapter so that the hot-posts tab click can call
		 // reloadPost.
		 timelineFragment = newsFeedViewPagerAdapter.getTimelineFragment();
		 hotPostFragment = newsFeedViewPagerAdapter.getLookPostFragment();
		 
		 myFocusPost = (RelativeLayout) findViewById(R.id.my_focus_post);
		 hotPost = (RelativeLayout) findViewById(R.id.hot_post);
	        
	       myFocusPost.setOnClickListener(new ViewPagerItemClickListener(0));
	       hotPost.setOnClickListener(new ViewPagerItemClickListener(1));
	       
	       tabs = new RelativeLayout[2];
	       tabs[0] = myFocusPost;
	       tabs[1] = hotPost;
	       
	       viewPager.setCurrentItem(currIndex);
	       actionBar.setTitle(tabTitle[currIndex]);
	       viewPager.setAdapter(newsFeedViewPagerAdapter);
	       viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	           @Override
	           public void onPageSelected(int index) {
	               // The previous tab is reset before the new one is highlighted. For example,
	               // moving from page 0 to 1 recolors tabs[0] to the action bar color and tabs[1]
	               // to tab_selected, then sets the title "热门帖子".
	               tabs[currIndex].setBackgroundResource(R.color.action_bar_color);
	               tabs[index].setBackgroundResource(R.color.tab_selected);
	               currIndex = index;
	               actionBar.setTitle(tabTitle[currIndex]);
	           }

	           @Override
	           public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	           }

	           @Override
	           public void onPageScrollStateChanged(int state) {

	           }
	       });
	}
	
	 /**
	  * Jumps to its page without animation; the hot-posts tab (index 1) also reloads its posts on
	  * every tap, even when that page is already showing.
	  */
	 private class ViewPagerItemClickListener implements View.OnClickListener {

	        private int index = 0;

	        public ViewPagerItemClickListener(int index) {
	            this.index = index;
	        }

	        @Override
	        public void onClick(View v) {
	        	viewPager.setCurrentItem(index,false);
				if(index==1){
					hotPostFragment.reloadPost();
				}
	        }
	    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Uses id 0 and is always shown as an action; a click opens the add-post screen and
		// returns true to consume the event.
		MenuItem item = menu.add(0,0,0,"发帖");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				StartActivityManager.startAddPostActivity(NewsFeedActivity.this);
				return true;
			}
		});
		return true;
	}
	
	@Override
	public void finish() {
		super.finish();
		// The right-out transition is applied right after super.finish so it animates this
		// screen's exit.
		PendingTransitionUtil.doPendingTransition(this,PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}

}
