package com.zaldara.gundam.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over a fixed list of views, such as the face picker grids or the guide pages. A page is
 * added to the pager when shown and removed when the pager drops it.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> pageViews;

    /**
     * The activity is the screen the pages belong to; the pages are already built, so it is not
     * needed here.
     */
    public ViewPagerAdapter(List<View> pageViews, Activity activity) {
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
