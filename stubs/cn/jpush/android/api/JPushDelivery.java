package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the device side of the JPush channel (JPush SDK, remote push service): what the SDK
 * does when the JPush cloud hands this device a push. A custom message, and the user opening a
 * notification, reach the app as the SDK's broadcasts to its own package (the receivers declared
 * with the package as category). The pusher (the local server, a test) calls it with the app's
 * context.
 */
public class JPushDelivery {

    public static void deliverMessage(Context context, String message) {
        context.sendBroadcast(broadcast(context, "cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", message));
    }

    public static void openNotification(Context context, int notificationId) {
        context.sendBroadcast(broadcast(context, "cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.NOTIFICATION_ID", notificationId));
    }

    private static Intent broadcast(Context context, String action) {
        return new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName());
    }
}
