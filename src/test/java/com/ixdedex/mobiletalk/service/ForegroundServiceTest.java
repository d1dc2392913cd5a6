/*
 * Checks the keep-alive services under Robolectric. The first test starts ForegroundService for a
 * signed-in account. It inspects the notice channel, the foreground notice with its immutable
 * pending intent, the periodic persisted job with id 1024 and the chat service it starts, then
 * repeats the start signed out. The second test calls ScheduleService.onStartJob, first with no
 * running services and then with ForegroundService listed as running. The third starts
 * CancelNoticeService with a notice id and advances the main looper by half a second.
 */
package com.ixdedex.mobiletalk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixdedex.mobiletalk.TestSupport;
import com.ixdedex.mobiletalk.constants.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

/**
 * The services that keep the chat alive: the foreground service with its notice and periodic
 * job, the job's service, and the notice remover of the older systems.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void itShowsItsNoticeSchedulesTheKeepAliveJobAndStartsTheChatOfASignedInAccount() throws Exception {
        TestSupport.signIn("13606010031");
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1 right after onCreate,
        // the same order the system uses.
        ForegroundService service = Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1).get();

        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notices.getNotificationChannel("cjhy"));
        assertEquals(100, shadowOf(service).getLastForegroundNotificationId());
        Notification notice = shadowOf(service).getLastForegroundNotification();
        assertTrue(shadowOf(notice.contentIntent).isImmutable());
        assertEquals("com.ixdedex.mobiletalk.ui.activity.HomeActivity",
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1024);
        assertEquals(ScheduleService.class.getName(), job.getService().getClassName());
        // A persisted periodic job is kept by the job scheduler across reboots, so it can bring
        // the service back later without the app running.
        assertTrue(job.isPeriodic() && job.isPersisted());
        assertEquals(IMChatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // signed out: no chat
        AccountInfo.getInstance().clearAuthorization();
        // getNextStartedService already took the chat service off Robolectric's queue, so null
        // here means this second start, made with a null intent and no authorization, started
        // nothing new.
        service.onStartCommand(null, 0, 2);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theKeepAliveJobRestartsTheForegroundServiceOnlyWhenItIsGone() {
        ScheduleService job = Robolectric.buildService(ScheduleService.class).create().get();
        job.onStartJob(null);
        // With no running services registered on the shadow, the job finds the foreground service
        // gone and starts it.
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ForegroundService.class);
        // Listing ForegroundService among the running services through the ActivityManager shadow
        // makes the job see it alive, so its second call starts nothing.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        job.onStartJob(null);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theNoticeRemoverTakesTheNoticeAwayAfterHalfASecond() {
        CancelNoticeService service = Robolectric.buildService(CancelNoticeService.class,
                new Intent().putExtra("noticeId", 100)).create().startCommand(0, 1).get();
        assertEquals(100, shadowOf(service).getLastForegroundNotificationId());

        // Advancing exactly 500 ms runs the removal the service schedules half a second out;
        // idling for less would leave the notice in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice with id 100 is gone from the notification manager itself, not only detached
        // from the service.
        assertNull(shadowOf(notices).getNotification(100));
    }
}
