package com.zaldara.gundam.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.zaldara.gundam.R;
import com.zaldara.gundam.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide: swipeable pages of what is new. The start button on the last page marks the
 * guide as seen and goes on to login.
 */
public class GuideActivity extends BaseActivity {

	/**
	 * The preference LauncherActivity reads to decide whether to show this guide.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	private static final String KEY_FIRST_IN = "isFirstIn";

	private static final int[] PAGE_LAYOUTS = {R.layout.what_new_one, R.layout.what_new_two,
			R.layout.what_new_three, R.layout.what_new_four, R.layout.what_new_five};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		hideBack();
		// No user is loaded yet on a first start.
		super.onCreate(savedInstanceState, false);
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		setContentView(R.layout.activity_guide);

		LayoutInflater inflater = LayoutInflater.from(this);
		List<View> pageViews = new ArrayList<View>();
		for (int layout : PAGE_LAYOUTS) {
			pageViews.add(inflater.inflate(layout, null));
		}
		View lastPage = pageViews.get(pageViews.size() - 1);
		lastPage.findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new ViewPagerAdapter(pageViews, this));
	}

	private void goHome() {
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		preferences.edit().putBoolean(KEY_FIRST_IN, false).commit();
		// Finishes this screen, so back from login does not return to the guide.
		StartActivityManager.startLoginActivity(this);
	}
}
