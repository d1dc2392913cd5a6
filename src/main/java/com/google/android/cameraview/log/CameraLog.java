/*
 * Sends info-level messages to Android's logcat under the caller's tag.
 */
package com.google.android.cameraview.log;

import android.util.Log;

public class CameraLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
