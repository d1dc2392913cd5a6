/*
 * A Robolectric test of the feed home. The screen shows four tabs over a view pager. Page 0 is the
 * all-posts fragment with 20 rows. Selecting tab 3 moves the pager to the voice fragment, whose
 * list is laid out by hand so its first row can be read.
 */
package com.ixdedex.mobiletalk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.ui.adapter.TabPagerAdapter;
import com.ixdedex.mobiletalk.ui.fragment.DynamicAllFragment;
import com.ixdedex.mobiletalk.ui.fragment.DynamicVoiceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The feed home: one tab per kind of post, each page a list.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicHomeActivityTest {

    @Test
    public void tabsSwitchTheFeedPages() {
        DynamicHomeActivity activity = Robolectric.buildActivity(DynamicHomeActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tlyt_tab);
        ViewPager pager = activity.findViewById(R.id.vp_data);
        TabPagerAdapter adapter = (TabPagerAdapter) pager.getAdapter();
        // Runs the posted work so the pager's fragments attach and their views exist.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, tabs.getTabCount());
        assertEquals("语音", tabs.getTabAt(3).getText());
        assertTrue(adapter.createFragment(0) instanceof DynamicAllFragment);
        RecyclerView rows = adapter.createFragment(0).getView().findViewById(R.id.rv_data);
        assertEquals(20, rows.getAdapter().getItemCount());

        tabs.getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(adapter.createFragment(3) instanceof DynamicVoiceFragment);
        rows = adapter.createFragment(3).getView().findViewById(R.id.rv_data);
        // An unspecified measure and a fixed 480x800 layout make the RecyclerView create its child
        // views; without them getChildAt(0) has nothing to return.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals("items0", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }
}
