/*
 * Brings up the chat backend chosen by ChatBackendManager. init runs the backend's onCreate. Each
 * start command initializes the Zego and FlyRTC managers, connects the backend, and registers the
 * backend's message sender with MessageSender. It also registers a message service built for this
 * service with the global MessageDispatcher. The service is sticky.
 */
package com.ixdedex.mobiletalk.service;

import android.content.Intent;

import com.ixdedex.core.manager.message.MessageDispatcher;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.base.BaseService;
import com.ixdedex.mobiletalk.manager.backend.ChatBackend;
import com.ixdedex.mobiletalk.manager.backend.ChatBackendManager;
import com.ixdedex.mobiletalk.manager.ZegoApiManager;
import com.ixdedex.mobiletalk.manager.wsmanager.FlyRTCLauncher;
import com.ixdedex.mobiletalk.manager.wsmanager.MessageSender;

public class IMChatService extends BaseService {

  @Override
  public void init() {
    AppLogger.debug("init");
    ChatBackendManager.getInstance().getBackend().onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    ZegoApiManager.Companion.getInstance().init();
    FlyRTCLauncher.Companion.getInstance().init(this);

    final ChatBackend chatBackend = ChatBackendManager.getInstance().getBackend();

    chatBackend.connect();

    MessageSender.addListener(chatBackend.getMessageSender());
    // createMessageService receives this service, which makes the listener tied to this instance.
    MessageDispatcher.getInstance().addListener(chatBackend.createMessageService(this));

    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    AppLogger.debug("onDestroy");
  }
}
