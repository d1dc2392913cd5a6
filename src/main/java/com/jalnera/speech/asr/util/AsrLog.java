/*
 * Writes log lines through android.util.Log and, when a Handler is set, also posts each line to it
 * as a Message.
 */
package com.jalnera.speech.asr.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class AsrLog {

    public static void info(String tag, String msg) {
        log("INFO", tag, msg);
    }

    private static void log(String level, String tag, String msg) {
        // Only "INFO" and "ERROR" go to Log; any other level skips Log but still reaches the
        // handler.
        if (level.equals("INFO")) {
            Log.i(tag, msg);
        } else if (level.equals("ERROR")) {
            Log.e(tag, msg);
        }

        // Also forwards the line to the handler when one is set
        if (handler != null) {
            Message message = Message.obtain();
            // For example, level "INFO" and msg "hi" give "[INFO]hi\n"; the tag is left out.
            message.obj = "[" + level + "]" + msg + "\n";
            handler.sendMessage(message);
        }
    }

    private static Handler handler;
}
