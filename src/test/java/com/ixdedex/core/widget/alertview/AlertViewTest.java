/*
 * Shows AlertView dialogs in alert and action-sheet styles and clicks their buttons by visible
 * text. It checks the position each button reports to the listener and that a confirm click closes
 * the dialog. All clicked positions collect in one list per test.
 */
package com.ixdedex.core.widget.alertview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertViewTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own activity and an empty list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> clicked = new ArrayList<>();

    /**
     * Searches the most recently shown dialog for views showing the text and clicks the last match
     * in traversal order.
     */
    private void click(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
    }

    @Test
    public void alertReportsConfirmAsZeroAndCancelAsMinusOne() {
        // Arguments: no title, a message, the cancel text, no destructive items, one other item,
        // the activity, the style and the listener.
        AlertView alert = new AlertView(null, "删除好友，你们将不可以再聊天", "取消", null, new String[]{"确定"},
                activity, AlertView.Style.Alert, (o, position) -> clicked.add(position));
        alert.show();
        click("确定");
        // Confirming dismisses the alert.
        assertFalse(alert.isShowing());

        new AlertView(null, "m", "取消", null, new String[]{"确定"}, activity, AlertView.Style.Alert,
                (o, position) -> clicked.add(position)).show();
        click("取消");
        // Confirm reports 0, the index of the first other item, and cancel reports -1.
        assertEquals(Arrays.asList(0, -1), clicked);
    }

    @Test
    public void actionSheetCountsDestructiveItemsBeforeOthers() {
        // Each pass shows a new sheet and clicks one item in it.
        for (String item : new String[]{"加入黑名单", "其他"}) {
            // The destructive items come first and the other items after them: the second
            // destructive item reports 1, and the other item reports 2 because it follows both
            // destructive items.
            new AlertView(null, null, "取消", new String[]{"投诉", "加入黑名单"}, new String[]{"其他"}, activity,
                    AlertView.Style.ActionSheet, (o, position) -> clicked.add(position)).show();
            click(item);
        }
        // With a null title the sheet hides its title view.
        TextView title = ShadowDialog.getLatestDialog().findViewById(com.ixdedex.core.R.id.tv_alert_title);
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(Arrays.asList(1, 2), clicked);
    }
}
