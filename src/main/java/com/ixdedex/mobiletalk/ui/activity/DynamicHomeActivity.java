/*
 * Sets up a tabbed ViewPager for four content categories. TabPagerAdapter receives the same title
 * array, and setupWithViewPager links the TabLayout to the pager so that tab taps and page swipes
 * follow each other.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.ui.adapter.TabPagerAdapter;

public class DynamicHomeActivity extends BaseActivity {

    /**
     * The adapter and the tab loop both use this array, so its length decides how many pages and
     * tabs there are.
     */
    private String[] tabTitles = {"全部", "MV", "小视频", "语音"};
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void initView() {
        tabLayout = findViewById(R.id.tlyt_tab);
        viewPager = findViewById(R.id.vp_data);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), tabTitles));
        for (int i = 0; i < tabTitles.length; i++) {
            if (i == 0) {
                tabLayout.addTab(tabLayout.newTab(), true);
            }
            tabLayout.addTab(tabLayout.newTab());
        }
        // This call syncs the tabs with the pager adapter. It must run after setAdapter above so
        // the adapter's pages are available.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_home_dynamic;
    }

    @Override
    protected void initData() {

    }
}
