/*
 * Supplies two fixed pages to a ViewPager: the dimension list at position 0 and recommended
 * dimensions at position 1. Both fragments are created with the adapter, and getItem and the
 * getters return those same instances, so callers reach the live pages.
 */
package com.zaldara.gundam.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zaldara.gundam.fragment.DimensionFragment;
import com.zaldara.gundam.fragment.RecommendDimensionFragment;

/**
 * 圈子ViewPagerAdapter
 *
 */
public class DimensionViewPagerAdapter extends FragmentPagerAdapter {

    private DimensionFragment dimensionFragment = new DimensionFragment();

    private RecommendDimensionFragment recommendDimensionFragment = new RecommendDimensionFragment();


    public DimensionViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null; getCount keeps the pager within that range.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = dimensionFragment;
                break;

            case 1:
                fragment = recommendDimensionFragment;
                break;
        }
        return fragment;
    }

    public DimensionFragment getDimensionFragment() {
        return dimensionFragment;
    }

    public RecommendDimensionFragment getRecommendDimensionFragment() {
        return recommendDimensionFragment;
    }

}
