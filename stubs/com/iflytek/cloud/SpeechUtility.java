/*
 * Stand-in for iFlytek MSC's SpeechUtility (vendor SDK with native code and a remote service, not
 * served): createUtility keeps the one utility of the process with the params it was given, such
 * as "appid=...".
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    private final Context context;
    private final String params;

    private SpeechUtility(Context context, String params) {
        this.context = context.getApplicationContext();
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility(context, params);
        }
        return utility;
    }
}
