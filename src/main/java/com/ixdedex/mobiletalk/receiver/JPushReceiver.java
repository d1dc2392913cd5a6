/*
 * Receives JPush broadcasts and branches on the action. Registration, notification and rich-push
 * callback actions are only logged, and an opened notification brings up HomeActivity through
 * SessionNavigator. A custom message is parsed from JSON into a GeneralMessage and handed to a
 * ChatMessageDispatcher. Any exception along these paths ends in the single catch in onReceive, so
 * the receiver itself never throws.
 */
package com.ixdedex.mobiletalk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixdedex.core.manager.message.GeneralMessage;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.manager.wsmanager.ChatMessageDispatcher;
import com.ixdedex.mobiletalk.ui.activity.HomeActivity;
import com.google.gson.Gson;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
  /**
   * Dispatches on the push action. Every branch reads the extras bundle, so a missing bundle
   * throws, and the catch logs it along with any failure while dispatching a custom
   * message.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    AppLogger.debug("receive msg");
    try {
      Bundle bundle = intent.getExtras();
      if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
        final String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
        AppLogger.debug("[MyReceiver] 接收Registration Id : " + regId);
      } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
        AppLogger.debug("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
        // The body is logged before dispatch, so a payload that fails to parse still shows up in
        // the log ahead of the failure line from the catch.
        dispatchCustomMessage(context, bundle);
      } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
        AppLogger.debug("[MyReceiver] 接收到推送下来的通知");
        int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
        AppLogger.debug("[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
      } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
        SessionNavigator.startActivity2(context, HomeActivity.class);
      } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
        AppLogger.debug("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
      } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
        intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
      } else {
        AppLogger.debug("[MyReceiver] Unhandled intent - " + intent.getAction());
      }
    } catch (Exception e) {
      AppLogger.debug("[MyReceiver] failed to handle intent " + intent.getAction() + ": " + e);
    }

  }

  private void dispatchCustomMessage(Context context, Bundle bundle) {
    String jsonMsg = bundle.getString("cn.jpush.android.MESSAGE");
    // A push without a message body stops here and nothing is dispatched.
    if (jsonMsg == null) { return; }

    // Malformed JSON makes Gson throw JsonSyntaxException, which propagates to the catch in
    // onReceive and is logged there; a body that parses to null is dropped on the next line.
    GeneralMessage message = new Gson().fromJson(jsonMsg, GeneralMessage.class);
    // A new dispatcher is built for each custom message with the receiver's context.
    if (message != null) new ChatMessageDispatcher(context).onMessage(null, message);
  }
}
