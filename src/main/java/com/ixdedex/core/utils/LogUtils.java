package com.ixdedex.core.utils;

import com.ixdedex.mobiletalk.util.AppLogger;

/**
 * Core's log call, forwarded to the app's logger.
 */
public class LogUtils {

    public static void log(String message) {
        AppLogger.d(message);
    }
}
