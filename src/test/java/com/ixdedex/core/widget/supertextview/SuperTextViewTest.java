/*
 * Builds a SuperTextView from XML attributes and checks that it shows both texts and passes itself
 * to its click listener.
 */
package com.ixdedex.core.widget.supertextview;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ixdedex.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SuperTextViewTest {

    @Test
    public void rowShowsItsTextsAndReportsItselfWhenClicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The left and right texts come only from the attribute set, as they would from a layout
        // file.
        SuperTextView row = new SuperTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.sLeftTextString, "消息通知")
                .addAttribute(R.attr.sRightTextString, "已开启").build());
        ArrayList<View> found = new ArrayList<>();
        row.findViewsWithText(found, "消息通知", View.FIND_VIEWS_WITH_TEXT);
        row.findViewsWithText(found, "已开启", View.FIND_VIEWS_WITH_TEXT);
        // Both texts must be on screen as separate views inside the row.
        assertTrue(found.size() == 2);

        SuperTextView[] clicked = new SuperTextView[1];
        // The listener receives the row itself, so a single listener can tell several rows apart.
        row.setOnSuperTextViewClickListener(view -> clicked[0] = view);
        row.performClick();
        assertSame(row, clicked[0]);
    }
}
