/*
 * Keeps the app alive as a sticky foreground service whose ongoing notification opens
 * HomeActivity. init builds that notification, creating a high-importance channel from API 26, and
 * calls startForeground. Below API 26 it then has CancelNoticeService clear the notification under
 * the same id. Each start command reschedules a periodic JobScheduler job for ScheduleService and
 * starts the chat backend when an authorization is stored. onDestroy cancels the notification and
 * starts the service again.
 */
package com.ixdedex.mobiletalk.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseService;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.backend.ChatBackendManager;
import com.ixdedex.mobiletalk.ui.activity.HomeActivity;

public class ForegroundService extends BaseService {

  public ForegroundService() {
  }

  /**
   * Id 100 is passed to CancelNoticeService as the "noticeId" extra, so both services act on one
   * notification.
   */
  private final int notificationId = 100;
  private final String CHANNEL_ID = "cjhy";

  @Override
  public void init() {
    Notification.Builder builder;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(CHANNEL_ID, ResourceUtils.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
      NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      manager.createNotificationChannel(channel);
      builder = new Notification.Builder(this, CHANNEL_ID);
    } else {
      builder = new Notification.Builder(this);
    }
    Intent intent = new Intent(this, HomeActivity.class);
    // Android 12 and later require an explicit mutability flag. With request code 0,
    // FLAG_UPDATE_CURRENT replaces the extras of any existing pending intent for the same
    // HomeActivity intent.
    PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    Notification notice = builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(ResourceUtils.getString(R.string.app_name)).setOngoing(true).setPriority(Notification.PRIORITY_MAX).setContentIntent(pending).setAutoCancel(true).build();

    // This call meets the startForegroundService contract used by AlarmReceiver and by onDestroy
    // below.
    startForeground(notificationId, notice);

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      // below API 26, let CancelNoticeService remove this notification
      Intent killNoticeIntent = new Intent(this, CancelNoticeService.class);
      killNoticeIntent.putExtra("noticeId", notificationId);
      startService(killNoticeIntent);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    if (Build.VERSION.SDK_INT >= 21) {
      // The job is rescheduled on every start command, replacing the one scheduled before.
      scheduleKeepAliveJob();
    }

    String authToken = AccountInfo.getInstance().getAuthorization();
    // Without a stored token the chat connection is not started, but the service keeps running.
    if (!TextUtils.isEmpty(authToken)) {
      // 启动连接
      ChatBackendManager.getInstance().startChatService(this);
    }

    // START_STICKY asks the system to recreate the service after its process is killed.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(notificationId);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The service restarts itself as soon as it is destroyed, using the same version split as
      // AlarmReceiver.
      startForegroundService(new Intent(this, ForegroundService.class));
    } else {
      startService(new Intent(this, ForegroundService.class));
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  private void scheduleKeepAliveJob() {
    JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
    if (scheduler == null) { return; }

    // cancelAll removes every JobScheduler job of this app, not only id 1024, before the new one
    // is scheduled.
    scheduler.cancelAll();

    JobInfo.Builder builder = new JobInfo.Builder(1024, new ComponentName(getPackageName(), ScheduleService.class.getName()));
    builder.setPeriodic(2000);
    builder.setPersisted(true);
    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

    // schedule returns RESULT_FAILURE, which is 0, when the job is rejected; that case is only
    // logged.
    if (scheduler.schedule(builder.build()) <= 0) {
      AppLogger.debug("schedule error！");
    }
  }
}
