/* Stand-in for the KC RTC SDK's logger (see KCSdk): writes to the Android log. */
package com.kct.sdk.util;

import android.util.Log;

public class KCLog {
    private static final String TAG = "KCSdk";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
