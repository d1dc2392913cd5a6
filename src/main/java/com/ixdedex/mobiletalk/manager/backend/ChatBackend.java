/*
 * Chat transport contract: onCreate prepares the transport, connect and disconnect manage the
 * link, and it supplies the sending handler and the receiving message service.
 */
package com.ixdedex.mobiletalk.manager.backend;

import android.content.Context;

import com.ixdedex.core.manager.message.MessageListener;

public interface ChatBackend {

    void onCreate();

    void connect();

    void disconnect();

    com.ixdedex.core.manager.message.MessageHandler getMessageSender();

    MessageListener createMessageService(Context context);
}
