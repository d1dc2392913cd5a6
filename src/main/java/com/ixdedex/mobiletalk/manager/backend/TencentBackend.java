/*
 * Adapts TencentImManager to ChatBackend. onCreate initialises the SDK and registers the receive
 * listener. connect logs in with the stored account and its signature, disconnect logs out and
 * stops the SDK service, and sending goes through the manager's shared sender.
 */
package com.ixdedex.mobiletalk.manager.backend;

import android.content.Context;

import com.ixdedex.core.manager.message.MessageHandler;
import com.ixdedex.core.manager.message.MessageListener;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.TencentImManager;
import com.ixdedex.mobiletalk.manager.wsmanager.ChatMessageDispatcher;

public class TencentBackend implements ChatBackend {
    private MessageListener messageService;

    @Override
    public void onCreate() {
        TencentImManager.getInstance().initSdk();
        TencentImManager.getInstance().registerMessageListener();
    }
    @Override
    public void connect() {
        TencentImManager.getInstance().login2(AccountInfo.getInstance().getAccount(), AccountInfo.getInstance().getAccountSig());
    }

    @Override
    public void disconnect() {
        TencentImManager.getInstance().clear();
    }

    @Override
    public MessageHandler getMessageSender() {
        return TencentImManager.getInstance().getMessageSender();
    }

    @Override
    public MessageListener createMessageService(Context context) {
        // The dispatcher is built once per backend and reused, so the context given on later calls
        // is ignored.
        if (messageService == null) {
            messageService = new ChatMessageDispatcher(context);
        }
        return messageService;
    }
}
