/*
 * Checks that RecyclerScrollHelper.scrollToIndex brings a row to the very top of a RecyclerView,
 * whether the row starts below, inside or above the visible part. A 100-row list of 100-pixel rows
 * is laid out in a bare activity and then attached to the helper. Each target is checked by its
 * first visible position and by a top edge of 0.
 */
package com.ixdedex.mobiletalk.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecyclerScrollHelperTest {

    @Test
    public void theChosenRowEndsAtTheTopWhereverItWas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layout = new LinearLayoutManager(activity);
        list.setLayoutManager(layout);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // A fixed 100 px row height makes 10000 px in total, so positions are predictable
                // and most rows are off screen.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            public int getItemCount() {
                return 100;
            }
        });
        activity.setContentView(list);
        // Idling runs the first layout, so the helper is attached to a list that already has rows.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerScrollHelper.getInstance().attachRecyclerView(list);

        // The order matters. With 50 at the top, row 52 starts at 200 px and so is already
        // visible, and after that row 10 lies above the screen.
        int[] targets = {50, 52, 10};   // below the screen, on it, above it
        for (int target : targets) {
            RecyclerScrollHelper.getInstance().scrollToIndex(target);
            // Idling lets a posted or animated scroll finish before the position is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(target, layout.findFirstVisibleItemPosition());
            View top = layout.findViewByPosition(target);
            assertEquals(0, top.getTop());
        }
    }
}
