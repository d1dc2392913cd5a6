/*
 * Creating ForegroundService through Robolectric must put it in the foreground with a notification
 * titled with the app name. This shows its init work ran during onCreate.
 */
package com.ixdedex.core.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.service.ForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest {

    @Test
    public void creatingTheServiceRunsItsInit() {
        ForegroundService service = Robolectric.buildService(ForegroundService.class).create().get();
        // Robolectric's service shadow records the last notification passed to startForeground.
        Notification notice = shadowOf(service).getLastForegroundNotification();
        assertEquals(service.getString(R.string.app_name), notice.extras.getString(Notification.EXTRA_TITLE));
    }
}
