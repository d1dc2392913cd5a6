/*
 * Shows the number keypad dialog on a bare AppCompat activity and records each key code its
 * listener gets. It checks the codes for a digit, the point and delete, and that nothing arrives
 * after dismissal.
 */
package com.ixdedex.mobiletalk.ui.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.ixdedex.mobiletalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NumberInputDialogTest {

    @Test
    public void keysReachTheListenerAsDigitsPointAndDelete() {
        AppCompatActivity gift = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NumberInputDialog keypad = new NumberInputDialog();
        List<Integer> keys = new ArrayList<>();
        keypad.setOnNumberInputListener(keys::add);
        keypad.show(gift.getSupportFragmentManager(), "keypad");
        // show commits a fragment transaction on the main looper; idling it lets getDialog return
        // the built dialog.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = keypad.getDialog();
        dialog.findViewById(R.id.btn_login_num5).performClick();
        dialog.findViewById(R.id.btn_point).performClick();
        dialog.findViewById(R.id.btn_num_del).performClick();
        // A digit reports its own value, and the other two keys come after the digits: 5, then
        // point as 10, then delete as 11.
        assertEquals("[5, 10, 11]", keys.toString());

        keypad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btn_login_num1).performClick();
        // The click still lands on the old dialog's button, yet the list stays at three keys.
        assertEquals(3, keys.size());
    }
}
