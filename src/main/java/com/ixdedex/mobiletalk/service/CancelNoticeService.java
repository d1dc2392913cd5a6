/*
 * Given a notification id, briefly enters the foreground with that same id and a bare
 * notification. Half a second later it leaves the foreground, cancels the notification and stops
 * itself. Below API 26, ForegroundService sends its own id here.
 */
package com.ixdedex.mobiletalk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseService;

public class CancelNoticeService extends BaseService {

  @Override
  public void init() {
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      int noticeId = intent.getIntExtra("noticeId", 0);
      // A null intent, or a noticeId of 0 or missing, does nothing; startForeground would also
      // reject id 0.
      if (noticeId != 0) {
        Notification.Builder builder = new Notification.Builder(this);

        builder.setSmallIcon(R.mipmap.ic_launcher);
        startForeground(noticeId, builder.build());
        // The delayed cancel runs on the app's shared handler and captures noticeId from this
        // start command.
        IxdedexApp.getHandler().postDelayed(() -> cancelNotice(noticeId), 500);
      }
    }

    return super.onStartCommand(intent, flags, startId);
  }

  private void cancelNotice(int noticeId) {
    // stopForeground(true) removes the notification posted under this id, and the explicit cancel
    // then clears that id as well.
    stopForeground(true);
    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(noticeId);
    stopSelf();
  }
}
