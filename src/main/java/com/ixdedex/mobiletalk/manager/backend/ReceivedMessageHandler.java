/*
 * Callback that processes one received message, given the handler used for sending responses.
 */
package com.ixdedex.mobiletalk.manager.backend;

import com.ixdedex.core.manager.message.GeneralMessage;

public interface ReceivedMessageHandler {

    boolean handle(com.ixdedex.core.manager.message.MessageHandler handler, GeneralMessage message);
}
