/*
 * Holds one process-wide MessageHandler and hands outgoing GeneralMessage objects straight to its
 * onMessage, with no JSON parsing.
 */
package com.ixdedex.core.manager.message;

/**
 * 消息分发
 */

public class MessageSender {
    private static volatile MessageSender instance;

    public static MessageSender getInstance() {
        if (instance == null) {
            synchronized (MessageSender.class) {
                if (instance == null) {
                    instance = new MessageSender();
                }
            }
        }
        return instance;
    }

    private MessageHandler handler;

    private MessageSender() {
    }

    public void setHandler(MessageHandler handler) {
        this.handler = handler;
    }

    public boolean send(GeneralMessage message) {
        if (handler == null) {
            return false;
        }
        // Building this log line calls getOriginalJson, so the message's JSON is cached before the
        // handler sees it.
        timber.log.Timber.d("onSend =%s", message.getOriginalJson());
        return handler.onMessage(message);
    }
}
