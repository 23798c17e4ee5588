package com.zaldara.gundam.activity.interfaces;

import android.support.v4.view.ViewPager;

/**
 * 提供可跟ViewPager结合的对象
 */
public interface IViewPagerCompatibleInterface {

    /**
     * 获得ViewPager
     */
    ViewPager getViewPager();
}
