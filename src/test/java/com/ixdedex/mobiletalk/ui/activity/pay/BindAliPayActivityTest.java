/*
 * Checks the AliPay binding screen under Robolectric: its title reads as expected, and a tap on
 * the bind icon keeps the screen open and launches nothing.
 */
package com.ixdedex.mobiletalk.ui.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.ixdedex.mobiletalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindAliPayActivityTest {

    /** The screen has no AliPay SDK or endpoint behind it: the bind icon leads nowhere. */
    @Test
    public void theBindIconIsShownAndStartsNoPayment() {
        BindAliPayActivity bind = Robolectric.setupActivity(BindAliPayActivity.class);
        assertEquals("绑定支付宝", ((TextView) bind.findViewById(R.id.tv_title)).getText().toString());
        bind.findViewById(R.id.iv_bind_alipay).performClick();
        assertFalse(bind.isFinishing());
        // getNextStartedActivity is null only when no startActivity ran, so a bind flow that
        // opened any screen would fail here.
        assertNull(shadowOf(bind).getNextStartedActivity());
    }
}
