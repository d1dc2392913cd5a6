/*
 * Opens the gift red-package screen the way callers do, through its static start. It then checks
 * that typing an amount updates the preview, and that the send row neither closes the screen nor
 * opens another one.
 */
package com.ixdedex.mobiletalk.ui.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GiftRedPackageActivityTest {

    @Test
    public void theAmountIsPreviewedAndNothingIsPaid() {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // start only fires an intent from the plain host activity. The screen is then built from
        // that captured intent, so it gets whatever extras start put on it.
        GiftRedPackageActivity.start(chat);
        Intent started = shadowOf(chat).getNextStartedActivity();
        GiftRedPackageActivity gift = Robolectric.buildActivity(GiftRedPackageActivity.class, started).setup().get();

        assertEquals("礼物红包", ((TextView) gift.findViewById(R.id.tv_title)).getText().toString());
        ((TextView) gift.findViewById(R.id.tv_red_package_amount)).setText("8.8");
        // The preview copies the amount field with a ¥ prefix: 8.8 typed shows ¥8.8.
        assertEquals("¥8.8", ((TextView) gift.findViewById(R.id.tv_amount_show)).getText().toString());

        gift.findViewById(R.id.rl_red_package_send).performClick();
        assertFalse(gift.isFinishing());
        assertNull(shadowOf(gift).getNextStartedActivity());
    }
}
