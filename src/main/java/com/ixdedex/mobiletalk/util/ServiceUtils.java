/*
 * Checks the running services for one whose class name contains the given text.
 */
package com.ixdedex.mobiletalk.util;

import android.app.ActivityManager;
import android.content.Context;

import com.ixdedex.mobiletalk.IxdedexApp;

public class ServiceUtils {

  public static boolean isServiceRunning(String className) {
    ActivityManager manager = (ActivityManager) IxdedexApp.getContext().getSystemService(Context.ACTIVITY_SERVICE);
    // Without an ActivityManager the service is reported as running.
    if (manager == null) {
      return true;
    }

    boolean result = false;
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      // Matching is by substring, so Foo also matches a class named FooService.
      if (service.service.getClassName().contains(className)) {
        result = true;
      }
    }
    return result;
  }
}
