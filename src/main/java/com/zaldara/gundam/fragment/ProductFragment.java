/*
 * Hosts a two-page pager with tab headers and a search entry, and shows a one-time guide overlay.
 * onCreateView builds the views through initView, then reads guide flags from BaseActivity's guide
 * config, where a stored 1 means show. reload refreshes the first page's fragment and, while the
 * product guide is still pending, schedules it 200 ms later. Showing the guide clears the flag and
 * stores 0 so later instances skip it. Tab clicks and goFragmentIndex switch pages without
 * animation and reload the second page's fragment when index 1 is chosen.
 */
package com.zaldara.gundam.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.activity.BaseActivity;
import com.zaldara.gundam.activity.StartActivityManager;
import com.zaldara.gundam.adapter.ProductViewPagerAdapter;
import com.zaldara.gundam.view.ArrowTextView;
import com.zaldara.gundam.view.CustomViewPager;

import java.util.List;
import java.util.Map;

public class ProductFragment extends Fragment {

	private View rootView;
	private RelativeLayout search;
	private CustomViewPager viewPager;
	private ProductViewPagerAdapter adapter;
	private TextView[] tabs;
	/**
	 * Index of the highlighted tab; onPageSelected resets this tab before highlighting the new
	 * one.
	 */
	private int currIndex = 0;

	private final String GUIDE_PRODUCT_KEY = "guide_product_fragment";
	private final String GUIDE_DRAW_QUESTION_KEY = "guide_draw_question_fragment";
	/**
	 * Defaults to true, so a guide is shown when the config has no entry for its key.
	 */
	boolean showProductGuide = true;
	boolean showDrawQuestionGuide = true;	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_product, container,
				false);
		initView();

		Map<String,Integer> guideConfig = ((BaseActivity)this.getActivity()).readGuideConfig();
		if( guideConfig.containsKey(GUIDE_PRODUCT_KEY) ){
			// Any stored value other than 1 disables the guide.
			showProductGuide = guideConfig.get(GUIDE_PRODUCT_KEY) == 1;
		}
		if( guideConfig.containsKey(GUIDE_DRAW_QUESTION_KEY) ){
			showDrawQuestionGuide = guideConfig.get(GUIDE_DRAW_QUESTION_KEY) == 1;
		}

		return rootView;
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		
		viewPager = (CustomViewPager) rootView.findViewById(R.id.vPager);
		// Keeps page fragments alive when swiped away instead of destroying them.
		viewPager.setOffscreenPageLimit(3);
		adapter = new ProductViewPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		TextView tabMyProductionBg = (TextView) rootView
				.findViewById(R.id.tab_my_production_bg);
		TextView tabAllProductionBg = (TextView) rootView
				.findViewById(R.id.tab_all_production_bg);
		// Tab index equals page index, 0 for the own list and 1 for all; onPageSelected indexes
		// this array directly, so pages beyond index 1 would overrun it.
		tabs = new TextView[2];
		tabs[0] = tabMyProductionBg;
		tabs[1] = tabAllProductionBg;

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				tabs[currIndex].setBackgroundResource(R.color.bg_color_1);
				tabs[index].setBackgroundResource(R.color.action_bar_color);
				currIndex = index;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		RelativeLayout tabMyProduction = (RelativeLayout) rootView
				.findViewById(R.id.tab_my_production);
		tabMyProduction.setOnClickListener(new ViewPagerItemClickListener(0));
		RelativeLayout tabAllProduction = (RelativeLayout) rootView
				.findViewById(R.id.tab_all_production);
		tabAllProduction.setOnClickListener(new ViewPagerItemClickListener(1));

		//查找
		search = (RelativeLayout) rootView.findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityManager.startSearchProductionActivity(getContext(),1);
            }
        });
	}

	/**
	 * Returns the hosting activity, which is null once the fragment is detached.
	 */
	public Context getContext(){
		return this.getActivity();
	}

	/*
	 * 刷新我的漫画列表
	 */
	public void reload() {
		// Needs onCreateView to have run, since adapter is created there.
		adapter.getMyProductFragment().reload();

		if( showProductGuide ){
			prepareShowProductGuide();
		}
	}

	protected void showProductGuide(){
		// Builds a comma-joined string of the root view id, the guide text and none, which
		// getArrowTextSteps turns into the steps played over production_root.
		final String data = String.format("%s,好吧，那么问题来了\n到底你有多喜欢二次元呢？\n快来参加观物挑战吧\n将看过的动漫添加进自己的列表中\n结识同类好友\n还可以进行达人挑战哟,none", R.id.production_root );
		BaseActivity activity = (BaseActivity)this.getActivity();
		List<ArrowTextView.ArrowText[]> steps = activity.getArrowTextSteps(data);
		ViewGroup root = (ViewGroup) activity.findViewById(R.id.production_root);
		activity.playArrowTextSteps(steps,root);

		// Cleared in memory and persisted as 0, so neither this instance nor later ones show it
		// again.
		showProductGuide =false;
		activity.saveGuideConfig(GUIDE_PRODUCT_KEY, 0);
	}

	protected void prepareShowProductGuide(){
		// Posted on the calling thread's looper, which therefore must exist.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showProductGuide();
			}
		},200);
	}

	/**
	 * Same switch as a tab click, usable by code outside the fragment.
	 */
	public void goFragmentIndex(int index) {
		viewPager.setCurrentItem(index, false);
		if (index == 1) {
			adapter.getAllProductFragment().reload();
		}
	}

	/**
	 * Bound to one fixed page index per tab.
	 */
	private class ViewPagerItemClickListener implements View.OnClickListener {
		private int index = 0;

		public ViewPagerItemClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index, false);
			if (index == 1) {
				adapter.getAllProductFragment().reload();
			}
		}

	}
}
