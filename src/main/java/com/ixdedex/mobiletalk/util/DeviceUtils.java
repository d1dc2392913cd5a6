/*
 * Small helpers for the status bar, the device serial and the screen size in pixels.
 */
package com.ixdedex.mobiletalk.util;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DeviceUtils {

  /**
   * Colours the status bar; on a light bar (API 23+) its icons turn dark so they stay readable.
   */
  public static void setStatusBarColor2(Activity activity, int color) {
    Window window = activity.getWindow();
    // The translucent flag has to be cleared and the draw-bar-backgrounds flag set, or
    // setStatusBarColor has no visible effect.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(color);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      View decorView = window.getDecorView();
      // ORs the light-bar flag into the current flags, so flags set earlier are kept.
      decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
  }

  public static String getSerialNumber() {
    return Build.SERIAL;
  }

  public static int getScreenWidth() {
    // Reads the system display metrics, so no Context is needed. The value follows the current
    // orientation.
    return Resources.getSystem().getDisplayMetrics().widthPixels;
  }

  public static int getScreenHeight() {
    return Resources.getSystem().getDisplayMetrics().heightPixels;
  }
}
