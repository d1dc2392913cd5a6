/*
 * Stand-in for JPush's JPushInterface (cn.jiguang.sdk:jpush, a remote push service with native
 * code, not served): init, the debug flag and the device's alias. The push side (receiver broadcasts, aliases) is the
 * messaging stand-in's.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static Context context;
    private static boolean debugMode;
    private static String alias;

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** The alias the push cloud addresses this device by (the app uses its account). */
    public static void setAlias(Context ctx, int sequence, String alias) {
        JPushInterface.alias = alias;
    }
}
