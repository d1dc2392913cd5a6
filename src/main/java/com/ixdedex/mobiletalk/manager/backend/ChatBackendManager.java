/*
 * Holds the single process-wide ChatBackend and ties it to IMChatService. startChatService picks
 * the backend and starts the service. stopChatService stops the service, disconnects the backend
 * and clears the dispatcher listeners. getBackend creates a WsBackend on demand if no backend was
 * chosen yet, so it never returns null.
 */
package com.ixdedex.mobiletalk.manager.backend;

import android.content.Context;
import android.content.Intent;

import com.ixdedex.core.manager.message.MessageDispatcher;
import com.ixdedex.mobiletalk.util.ServiceUtils;
import com.ixdedex.mobiletalk.service.IMChatService;

public class ChatBackendManager {

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully constructed
     * manager.
     */
    private static volatile ChatBackendManager instance;

    private ChatBackend backend;

    private ChatBackendManager() {

    }
    public static ChatBackendManager getInstance() {
        if (instance == null) {
            synchronized (ChatBackendManager.class) {
                if (instance == null) {
                    instance = new ChatBackendManager();
                }
            }
        }
        return instance;
    }

    public ChatBackend getBackend() {
        if (backend == null) {
            backend = new WsBackend();
        }
        return backend;
    }
    // type 0：腾讯IM，1：ws连接
    private void init(int type) {
        if (backend != null) {
            return;
        }
        if (type == 0) {
            backend = new TencentBackend();
        } else if (type == 1) {
            backend = new WsBackend();
        } else {
            backend = new WsBackend();
        }
    }
    public void startChatService(Context context) {
        // Returns early when the service is already running, so a second start neither reselects
        // the backend nor sends another start intent.
        if (isChatServiceRunning(context)) {
            return;
        }
        // Passing 1 selects WsBackend, unless a backend was already created by an earlier init or
        // getBackend call.
        init(1);
        Intent intent = new Intent(context, IMChatService.class);
        context.startService(intent);
    }

    public void stopChatService(Context context) {
        Intent intent = new Intent(context, IMChatService.class);
        context.stopService(intent);
        // getBackend is used here instead of the field, so a backend exists even if the service
        // was never started.
        getInstance().getBackend().disconnect();
        MessageDispatcher.getInstance().clearListeners();
    }

    public boolean isChatServiceRunning(Context context) {
        return ServiceUtils.isServiceRunning(IMChatService.class.getName());
    }
}
