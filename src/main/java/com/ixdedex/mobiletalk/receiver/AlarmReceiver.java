/*
 * Restarts ForegroundService whenever a broadcast arrives and the service is not found running,
 * then, only for the app's alarm action, tells AlarmScheduler to start again.
 */
package com.ixdedex.mobiletalk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixdedex.mobiletalk.util.AlarmScheduler;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ServiceUtils;
import com.ixdedex.mobiletalk.service.ForegroundService;

/**
 * Restarts the ForegroundService when it is not running and handles the app's alarm action.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ServiceUtils.isServiceRunning(ForegroundService.class.getSimpleName())) {
            AppLogger.debug("AlarmReceiver启动了ForegroundService");
            // From API 26 a background start has to use startForegroundService, after which the
            // service must call startForeground promptly; older releases use plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, ForegroundService.class));
            } else {
                context.startService(new Intent(context, ForegroundService.class));
            }
        }

        if ("com.ixdedex.mobiletalk.intent.ALARM".equals(intent.getAction())) {
            AppLogger.debug("receive alarm");
            AlarmScheduler.getInstance().start();
        }

    }
}
