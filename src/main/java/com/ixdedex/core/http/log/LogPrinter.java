package com.ixdedex.core.http.log;

import android.util.Log;

/**
 * Prints the lines of the http log to logcat under the tag "http".
 */
public class LogPrinter {

    public void print(String message) {
        Log.d("http", message);
    }
}
