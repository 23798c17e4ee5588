/*
 * Supplies a two-page pager, with MyProductFragment at index 0 and AllProductFragment at index 1.
 * instantiateItem lets FragmentPagerAdapter attach or reuse the fragment for a position and then
 * stores whatever instance it returned, so the getters point at the fragments actually attached.
 */
package com.zaldara.gundam.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zaldara.gundam.fragment.AllProductFragment;
import com.zaldara.gundam.fragment.MyProductFragment;

/**
 * Two fixed pages whose fragments are created once with the adapter. getItem hands out these same
 * instances; the getters expose the instances actually attached, which after a restore are the
 * ones the fragment manager brought back.
 */
public class ProductViewPagerAdapter extends FragmentPagerAdapter{
    /**
     * Both fragments are created with the adapter, so the getters return a fragment even before
     * the pager attaches any page.
     */
    private MyProductFragment myProductFragment = new MyProductFragment();
    private AllProductFragment allProductFragment = new AllProductFragment();
    public ProductViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass looks for a fragment already held by the FragmentManager for this
        // position and calls getItem only when none is found.
        Object item = super.instantiateItem(container, position);
        if (item instanceof MyProductFragment) {
            myProductFragment = (MyProductFragment) item;
        } else if (item instanceof AllProductFragment) {
            allProductFragment = (AllProductFragment) item;
        }
        return item;
    }

    @Override
    public Fragment getItem(int index) {
        Fragment fragment = null;
        switch(index){
            case 0:
                fragment = myProductFragment;
                break;
            case 1:
                fragment = allProductFragment;
                break;
            // Only 0 and 1 are requested, because getCount returns 2.
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    public MyProductFragment getMyProductFragment() {
        return myProductFragment;
    }

    public AllProductFragment getAllProductFragment() {
        return allProductFragment;
    }
}
