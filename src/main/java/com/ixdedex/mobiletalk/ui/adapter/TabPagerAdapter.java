/*
 * Supplies the fragments and titles for a tabbed pager: one page per title, with each page's
 * fragment fetched by position from DynamicFragmentFactory.
 */
package com.ixdedex.mobiletalk.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixdedex.mobiletalk.base.BaseFragment;
import com.ixdedex.mobiletalk.ui.cache.DynamicFragmentFactory;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private String[] tabTitles;

    public TabPagerAdapter(FragmentManager fm, String[] tabTitles) {
        super(fm);
        this.tabTitles = tabTitles;
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    /*根据传入的位置创建对应的Fragment*/
    public BaseFragment createFragment(int position) {
        return DynamicFragmentFactory.getFragment(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the title array, so the factory is asked for every index below
        // its length.
        return tabTitles.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    /**
     * Using the position as the item id lets FragmentPagerAdapter find an already-added fragment
     * for that page instead of calling getItem again.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
