/*
 * Hosts DynamicFragment in DynamicHomeActivity and checks the two click targets on a row. The row
 * itself opens DynamicDetailActivity and its icon opens DynamicHomeActivity; each is read from the
 * host's started-activity queue.
 */
package com.ixdedex.mobiletalk.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.ui.activity.DynamicDetailActivity;
import com.ixdedex.mobiletalk.ui.activity.DynamicHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The placeholder feed list: a row opens the detail screen, an avatar the feed home.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicFragmentTest {

    @Test
    public void rowOpensDetailAndAvatarOpensHome() {
        DynamicHomeActivity host = Robolectric.buildActivity(DynamicHomeActivity.class).setup().get();
        DynamicFragment fragment = new DynamicFragment();
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView rows = fragment.getView().findViewById(R.id.rv_data);
        // measure(0, 0) passes UNSPECIFIED specs. The 480x800 layout then creates child rows, so
        // getChildAt(0) is non-null.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();

        rows.getChildAt(0).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(DynamicDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Launching the recorded detail intent through setup also shows that the screen starts
        // from that intent without throwing.
        Robolectric.buildActivity(DynamicDetailActivity.class, detail).setup();

        rows.getChildAt(0).findViewById(R.id.iv_icon).performClick();
        assertEquals(DynamicHomeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
