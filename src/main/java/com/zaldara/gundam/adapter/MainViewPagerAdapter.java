/*
 * Supplies the four main pages to a ViewPager, in the order home, product, notice and more. The
 * fragments are created with the adapter, getItem returns those same instances, and the
 * constructor can attach a read listener to the notice page.
 */
package com.zaldara.gundam.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zaldara.gundam.fragment.HomeFragment;
import com.zaldara.gundam.fragment.MoreFragment;
import com.zaldara.gundam.fragment.NoticeFragment;
import com.zaldara.gundam.fragment.ProductFragment;

/**
 * 首页ViewPagerAdapter
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Created eagerly with the adapter, so the getters work before the pager has shown any page.
     */
    private HomeFragment homeFragment = new HomeFragment();
    private NoticeFragment noticeFragment = new NoticeFragment();
    private MoreFragment moreFragment = new MoreFragment();
    private ProductFragment productFragment = new ProductFragment();

    public MainViewPagerAdapter(FragmentManager fm, NoticeFragment.OnNoticeReadListener listener) {
        super(fm);
        // A null listener leaves the notice fragment without one.
        if (listener != null) {
            noticeFragment.setOnNoticeReadListener(listener);
        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Cases must stay in step with the count of 4 from getCount; any other position returns
        // null.
        switch (position) {
            case 0:
                fragment = homeFragment;
                break;

            case 1:
                fragment = productFragment;
                break;

            case 2:
                fragment = noticeFragment;
                break;

            case 3:
                fragment = moreFragment;
                break;
        }
        return fragment;
    }

    public NoticeFragment getNoticeFragment() {
        return noticeFragment;
    }

    public MoreFragment getMoreFragment() {
        return moreFragment;
    }

    public HomeFragment getHomeFragment() {
        return homeFragment;
    }

    public ProductFragment getProductFragment() { return productFragment; }
}
