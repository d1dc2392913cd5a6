package com.ixdedex.mobiletalk.manager.wsmanager;

import com.ixdedex.core.manager.message.GeneralMessage;
import com.ixdedex.core.manager.message.MessageHandler;

/**
 * Static names of the core MessageSender: the chat service hands it the backend's sender, and
 * every outgoing frame (chat, map navigation) goes through that one handler.
 */
public class MessageSender {

    public static void addListener(MessageHandler handler) {
        com.ixdedex.core.manager.message.MessageSender.getInstance().setHandler(handler);
    }

    public static boolean sendGeneralMessage(GeneralMessage message) {
        return com.ixdedex.core.manager.message.MessageSender.getInstance().send(message);
    }
}
