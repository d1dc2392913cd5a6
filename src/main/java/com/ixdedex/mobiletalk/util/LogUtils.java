package com.ixdedex.mobiletalk.util;

/**
 * Error log call of the video code, forwarded to AppLogger.
 */
public class LogUtils {

  public static void error(String message) {
    AppLogger.e(message);
  }
}
