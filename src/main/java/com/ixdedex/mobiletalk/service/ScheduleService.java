/*
 * A JobScheduler service, usable on Lollipop and later, whose only task is to start
 * ForegroundService again when it is found not running. It does this work straight away in
 * onStartJob and reports the job finished with no reschedule.
 */
package com.ixdedex.mobiletalk.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ServiceUtils;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScheduleService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // The running check matches on the service's simple class name.
        if (!ServiceUtils.isServiceRunning(ForegroundService.class.getSimpleName())) {
            AppLogger.debug("ScheduleService启动了ForegroundService");
            // From Oreo on, a background component must use startForegroundService to start a
            // service that will run in the foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, ForegroundService.class));
            } else {
                startService(new Intent(this, ForegroundService.class));
            }
        }
        // All the work is done synchronously, so the job is reported finished without a
        // reschedule, and returning false tells the system nothing is still running.
        jobFinished(jobParameters, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false means the system will not reschedule the job if it is stopped.
        return false;
    }
}
