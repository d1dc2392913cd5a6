package com.ixdedex.core.manager.message;

import okio.ByteString;

/**
 * 消息监听
 */

public interface MessageListener {
    /**
     * 消息回调
     */
    void onTextMessage(MessageHandler handler, String message);

    /**
     * 消息回调
     */
    void onBinaryMessage(MessageHandler handler, ByteString message);
}
