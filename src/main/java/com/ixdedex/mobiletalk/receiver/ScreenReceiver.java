/*
 * Reacts to screen and unlock broadcasts. Screen-on finishes the current activity held by
 * ActivityKeeper, and screen-off starts the keep-alive activity. Below API 26 the events also
 * drive two runnables on the app's shared handler. Two seconds after screen-on the socket is
 * disconnected and an OfflineMsgJob is queued, while a screen-off removes a sync that is still
 * pending.
 */
package com.ixdedex.mobiletalk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.manager.ActivityKeeper;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.manager.wsmanager.WsConnectionManager;
import com.ixdedex.mobiletalk.service.OfflineMsgJob;

public class ScreenReceiver extends BroadcastReceiver {
  /**
   * The runnables are kept as fields so removeCallbacks matches the very instances posted earlier;
   * a fresh method reference on each event would be a different object and would not be removed.
   */
  private Runnable idleRunnable = ScreenReceiver::doNothing;

  private Runnable offlineSyncRunnable = ScreenReceiver::syncOfflineMessages;

  @Override
  public void onReceive(final Context context, final Intent intent) {
    AppLogger.debug("onReceive");
    String action = intent.getAction();
    if (Intent.ACTION_SCREEN_ON.equals(action)) {
      AppLogger.writeToFile("screen on");
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        IxdedexApp.getHandler().removeCallbacks(idleRunnable);
        IxdedexApp.getHandler().removeCallbacks(offlineSyncRunnable);
        // Removing before posting leaves this receiver with at most one pending sync, which runs
        // two seconds after the last screen-on.
        IxdedexApp.getHandler().postDelayed(offlineSyncRunnable, 2000);
      }

      //     finish activity
      ActivityKeeper.getInstance(context).finishCurrentActivity();
    } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
      AppLogger.writeToFile("screen off");
      //      start activity for keep alive
      ActivityKeeper.getInstance(context).startKeepAliveActivity();
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        IxdedexApp.getHandler().removeCallbacks(idleRunnable);
        IxdedexApp.getHandler().removeCallbacks(offlineSyncRunnable);
        // Turning the screen off within two seconds of turning it on cancels that sync. For
        // example, on at 0 s and off at 1 s means no disconnect and no offline job.
        IxdedexApp.getHandler().postDelayed(idleRunnable, 1000 * 10);
      }
    } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
      // 解锁
      AppLogger.writeToFile("screen unlock");
    } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
      AppLogger.writeToFile(" receive Intent.ACTION_CLOSE_SYSTEM_DIALOGS");
    }
  }

  private static void syncOfflineMessages() {
    // The socket is disconnected first, and the offline-message job is then queued in the
    // background on the app's job manager.
    WsConnectionManager.getInstance().disconnect();
    IxdedexApp.getJobManager().addJobInBackground(new OfflineMsgJob());
  }

  private static void doNothing() {

  }
}
