/*
 * Supplies the three home pages to a ViewPager: timeline, dimensions and look-post, at positions
 * 0, 1 and 2. All three fragments are built once in the constructor, and getItem returns those
 * instances, so the getters give the same pages the pager shows.
 */
package com.zaldara.gundam.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.fragment.DimensionFragment;
import com.zaldara.gundam.fragment.LookPostFragment;
import com.zaldara.gundam.fragment.TimelineFragment;

/**
 * 首页ViewPagerAdapter
 */
public class HomeViewPagerAdapter extends FragmentPagerAdapter {

    private TimelineFragment timelineFragment;

    private LookPostFragment lookPostFragment;

    private DimensionFragment dimensionFragment;

    public HomeViewPagerAdapter(FragmentManager fm) {
        super(fm);

        // Requires a logged-in user. The timeline name is built from the current user's id, so id
        // 42 gives userIndexTimeLine-42 under the TimeLineName argument.
        User user = CurrentUser.getCurrentUser();
        timelineFragment = new TimelineFragment();
        Bundle data = new Bundle();
        data.putString("TimeLineName", "userIndexTimeLine" + "-" + user.getUserId());
        timelineFragment.setArguments(data);

        lookPostFragment = new LookPostFragment();

        dimensionFragment = new DimensionFragment();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Page order differs from field order: dimensions sit at 1 and look-post at 2. Any other
        // position returns null.
        switch (position) {
            case 0:
                fragment = timelineFragment;
                break;

            case 1:
                fragment = dimensionFragment;
                break;

            case 2:
                fragment = lookPostFragment;
                break;
        }
        return fragment;
    }

    public TimelineFragment getTimelineFragment() {
        return timelineFragment;
    }

    public LookPostFragment getLookPostFragment() {
        return lookPostFragment;
    }

    public DimensionFragment getDimensionFragment() {
        return dimensionFragment;
    }
}
