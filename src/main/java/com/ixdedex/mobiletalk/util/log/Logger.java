package com.ixdedex.mobiletalk.util.log;

import android.util.Log;

/**
 * Writes AppLogger's lines (and the other screens' log calls) to the Android log.
 */
public class Logger {
  private static final String TAG = "MobileTalk";

  public static void e(String message) {
    Log.e(TAG, message);
  }

  public static void e(String tag, String message) {
    Log.e(tag, message);
  }

  public static void i(String message) {
    Log.i(TAG, message);
  }

  public static void d(String message) {
    Log.d(TAG, message);
  }

  public static void w(String message) {
    Log.w(TAG, message);
  }
}
