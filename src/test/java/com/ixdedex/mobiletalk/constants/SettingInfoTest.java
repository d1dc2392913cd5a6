/*
 * Checks that the background chosen in ChatBgActivity is kept per account. One account picks the
 * second cell, a second account then sees no cell marked, and the first account sees its pick
 * again after signing back in. The two cells come from the two images the local server is seeded
 * with.
 */
package com.ixdedex.mobiletalk.constants;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.ui.activity.ChatBgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingInfoTest {

    /** The chat background screen, its cells loaded; the number of the marked cell, -1 when none. */
    private static int markedCell(ChatBgActivity screen) throws Exception {
        RecyclerView cells = screen.findViewById(R.id.rv_data);
        // Exactly two children are expected, matching the two seeded images. The wait covers the
        // cells loading after setup returns.
        TestSupport.waitFor(() -> cells.getChildCount() == 2);
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (cells.getChildAt(i).findViewById(R.id.iv_select).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void chatBackgroundIsKeptPerAccount() throws Exception {
        TestSupport.server().state().sysImages.put("3", Arrays.asList("bg1.png", "bg2.png"));
        TestSupport.signIn("13700000013");
        ChatBgActivity screen = Robolectric.buildActivity(ChatBgActivity.class).setup().get();
        // Called here only to wait until the cells exist before clicking one.
        markedCell(screen);
        ((RecyclerView) screen.findViewById(R.id.rv_data)).getChildAt(1).performClick();
        // Clicking tv_sure stores the pick that the later sign-in as this account reads back as
        // cell 1.
        screen.findViewById(R.id.tv_sure).performClick();

        TestSupport.signIn("13700000014");
        assertEquals(-1, markedCell(Robolectric.buildActivity(ChatBgActivity.class).setup().get()));
        TestSupport.signIn("13700000013");
        assertEquals(1, markedCell(Robolectric.buildActivity(ChatBgActivity.class).setup().get()));
    }
}
