/*
 * Stand-in for JPush's JPushInterface (cn.jiguang.sdk:jpush, a remote push service with native
 * code, not served): init and the debug flag. The push side (receiver broadcasts, aliases) is the
 * messaging stand-in's.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static Context context;
    private static boolean debugMode;

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
