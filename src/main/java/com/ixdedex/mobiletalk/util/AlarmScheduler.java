package com.ixdedex.mobiletalk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ixdedex.mobiletalk.IxdedexApp;

/**
 * One-shot alarm that sends the app's alarm action to its own receiver (AlarmReceiver, by its
 * manifest filter) while the app is in the background; the receiver keeps the foreground service
 * alive and arms the next one.
 */
public class AlarmScheduler {
    public static final String ACTION_ALARM = "com.ixdedex.mobiletalk.intent.ALARM";
    private static final long INTERVAL_MS = 60 * 1000;

    private static AlarmScheduler instance;

    public static synchronized AlarmScheduler getInstance() {
        if (instance == null) {
            instance = new AlarmScheduler();
        }
        return instance;
    }

    private PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(ACTION_ALARM).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Arms the alarm INTERVAL_MS from now, replacing one already armed.
     */
    public void start() {
        Context context = IxdedexApp.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL_MS,
                alarmIntent(context));
    }

    public void cancel() {
        Context context = IxdedexApp.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context));
    }
}
