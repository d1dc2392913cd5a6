/*
 * Adapts WsConnectionManager to ChatBackend and acknowledges each received socket message through
 * WsMessageHandler. onCreate registers the network receiver, connect opens the socket, disconnect
 * releases it, and sending uses the connection manager's handler.
 */
package com.ixdedex.mobiletalk.manager.backend;

import android.content.Context;

import com.ixdedex.core.base.AutoLayoutConfig;
import com.ixdedex.core.manager.message.GeneralMessage;
import com.ixdedex.core.manager.message.MessageHandler;
import com.ixdedex.core.manager.message.MessageListener;
import com.ixdedex.mobiletalk.manager.wsmanager.ChatMessageDispatcher;
import com.ixdedex.mobiletalk.manager.wsmanager.WsConnectionManager;
import com.ixdedex.mobiletalk.util.AppLogger;

public class WsBackend implements ChatBackend {
    private MessageListener messageService;

    @Override
    public void onCreate() {
        WsConnectionManager.getInstance().registerNetworkReceiver();
    }
    @Override
    public void connect() {
        WsConnectionManager.getInstance().connectSocket();
    }

    @Override
    public void disconnect() {
        WsConnectionManager.getInstance().release();
    }

    @Override
    public MessageHandler getMessageSender() {
        return WsConnectionManager.getInstance().getMessageHandler();
    }

    @Override
    public MessageListener createMessageService(Context context) {
        // Created once and cached. The dispatcher is given a WsMessageHandler, so received
        // messages get the reply described below.
        if (messageService == null) {
            messageService = new ChatMessageDispatcher(context, new WsMessageHandler());
        }
        return messageService;
    }

    /**
     * ws连接 已接收消息处理器
     */
    public static class WsMessageHandler implements ReceivedMessageHandler {
        @Override
        public boolean handle(MessageHandler handler, GeneralMessage message) {
            AppLogger.debug(" type = " + message.getType());
            //类型20的消息本身就是回复，不再回复
            if (message.getType() != 20) {
                //ws需要回复，类型16为群组消息
                String from = message.getType() == 16 ? "" : message.getFrom();
                GeneralMessage respMessage = new GeneralMessage(20, message.getId(), message.getTo(),
                        from,
                        AutoLayoutConfig.getInstance().getConfig().getDeviceType(),
                        message.getMsgType(), "");

                // The reply is serialised with the handler's own Gson and passed to handleJson to
                // be sent.
                String json = handler.getGson().toJson(respMessage);
                handler.handleJson(json);
            }
            return false;
        }
    }
}
