/*
 * Checks the order of the pager's listener calls around one page swipe. Two full-size pages fill a
 * 400 by 600 list, and the first layout must report only that page 0 is ready. A smooth scroll of
 * exactly one page height must then release page 0 before selecting page 1. The listener writes
 * each call as a string into one list, so the assertions compare both the content and the order of
 * the calls.
 */
package com.ixdedex.mobiletalk.ui.widget.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdedex.mobiletalk.ui.activity.dynamic.base.DynamicViewCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The feed's pager tells its listener (the feed, which moves the player) about each page.
 */
@RunWith(RobolectricTestRunner.class)
public class PageScrollLayoutManagerTest {

    @Test
    public void swipeReleasesThePageAndSelectsTheNext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        // A vertical pager that is not reversed, so scrolling down by positive amounts moves to
        // higher positions.
        PageScrollLayoutManager manager = new PageScrollLayoutManager(activity, RecyclerView.VERTICAL, false);
        List<String> calls = new ArrayList<>();
        manager.setPageListener(new DynamicViewCallback() {
            @Override
            public void onInitComplete(View view) {
                // Logs the adapter position of the view that finished its first layout.
                calls.add("init " + manager.getPosition(view));
            }

            @Override
            public void onPageSelected(int position, boolean isBottom, View view) {
                // isBottom is logged so the test can see whether the selected page is the last
                // one.
                calls.add("selected " + position + " " + isBottom);
            }

            @Override
            public void onPageRelease(boolean isNext, int position, View view) {
                calls.add("release " + isNext + " " + position);
            }
        });
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View page = new View(parent.getContext());
                // Each page matches its parent, so one page fills the whole 400 by 600 viewport.
                page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return new RecyclerView.ViewHolder(page) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Two pages make page 1 both the next page and the last one.
                return 2;
            }
        });
        activity.setContentView(list, new FrameLayout.LayoutParams(400, 600));
        shadowOf(Looper.getMainLooper()).idle();
        // The first layout reports only that page 0 is ready, with no selection or release.
        assertEquals(Arrays.asList("init 0"), calls);

        // Scrolling by 600 pixels, one page height, carries the list onto page 1.
        list.smoothScrollBy(0, 600);
        // Two seconds of looper time let the smooth scroll run to its end and settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Page 0 is released first in the forward direction, then page 1 is selected and reported
        // as the bottom page.
        assertEquals(Arrays.asList("init 0", "release true 0", "selected 1 true"), calls);
    }
}
