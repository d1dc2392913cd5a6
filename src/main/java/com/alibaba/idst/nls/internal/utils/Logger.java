/*
 * Passes debug and error messages straight to Android's logcat under the caller's tag.
 */
package com.alibaba.idst.nls.internal.utils;

import android.util.Log;

public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
