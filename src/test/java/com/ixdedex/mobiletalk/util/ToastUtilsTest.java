package com.ixdedex.mobiletalk.util;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.ixdedex.mobiletalk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    /** The mute is app wide: the next test starts in the foreground. */
    @After
    public void backToForeground() {
        ToastUtils.toastDisabled = false;
    }

    private static String latestTip() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_tip)).getText().toString();
    }

    @Test
    public void customToastsComeAtMostOncePerOneAndAHalfSecondsAndNotInTheBackground() throws Exception {
        // The throttle reads the wall clock: the first toast loads the toast's classes, then the
        // window is let pass.
        ToastUtils.toastDisabled = false;
        ToastUtils.showWarning("warm up");
        Thread.sleep(1600);
        ToastUtils.showWarning("first");
        ToastUtils.showSuccess("dropped");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("first", latestTip());

        Thread.sleep(1600);
        ToastUtils.toastDisabled = true;
        ToastUtils.showWarning("muted");
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
