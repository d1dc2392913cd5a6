/*
 * Checks what application start-up makes available and how the app reacts when its only screen
 * goes to the background and returns. In the background, ToastUtils.toastDisabled is set. If an
 * authorization is stored, an alarm carrying AlarmScheduler.ACTION_ALARM is also scheduled, and it
 * is cancelled once the screen resumes.
 */
package com.ixdedex.mobiletalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.ixdedex.core.base.AppComponentProvider;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.util.AlarmScheduler;
import com.ixdedex.mobiletalk.util.ToastUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class IxdedexAppTest {

    /** The mute is app wide: the next test starts in the foreground. */
    @After
    public void backToForeground() {
        // The flag is static and is left true by the background tests, so it is reset here.
        ToastUtils.toastDisabled = false;
    }

    /**
     * The shadow lists the alarms scheduled on the application's AlarmManager.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void startReadiesContextHandlerJobsAndComponent() {
        assertNotNull(IxdedexApp.getContext());
        assertNotNull(IxdedexApp.getHandler());
        assertNotNull(IxdedexApp.getJobManager());
        assertNotNull(((AppComponentProvider) RuntimeEnvironment.getApplication()).getAppComponent().getImageLoader());
    }

    @Test
    public void backgroundMutesToastsAndArmsTheAlarmUntilTheAppReturns() {
        // A non-empty authorization counts as signed in for the alarm.
        AccountInfo.getInstance().setAuthorization("token");
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();

        // Pausing and stopping the only activity puts the whole app in the background.
        screen.pause().stop();
        assertTrue(ToastUtils.toastDisabled);
        // The first scheduled alarm's PendingIntent must wrap the scheduler's action.
        assertEquals(AlarmScheduler.ACTION_ALARM,
                shadowOf(alarms().getScheduledAlarms().get(0).operation).getSavedIntent().getAction());

        // Bringing the same activity back clears the mute and cancels the alarm.
        screen.start().resume();
        assertFalse(ToastUtils.toastDisabled);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void signedOutBackgroundArmsNoAlarm() {
        // With no authorization, going to the background still mutes toasts but schedules nothing.
        AccountInfo.getInstance().clearAuthorization();
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        assertTrue(ToastUtils.toastDisabled);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
