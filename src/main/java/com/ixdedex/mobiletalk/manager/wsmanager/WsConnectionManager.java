package com.ixdedex.mobiletalk.manager.wsmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.ixdedex.core.manager.message.GeneralMessage;
import com.ixdedex.core.manager.message.MessageDispatcher;
import com.ixdedex.core.manager.message.MessageHandler;
import com.ixdedex.core.manager.socket.SocketCallback;
import com.ixdedex.core.manager.socket.WebSocketManager;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.NetworkUtils;

import okhttp3.Response;
import okio.ByteString;

/**
 * The chat socket: asks the server for its address (/sysController/getClientAddress, which names
 * the session, since the socket request carries no header) and opens WebSocketManager on it.
 * Received frames go to MessageDispatcher with the handler that writes back to the socket.
 */
public class WsConnectionManager {
    private static WsConnectionManager instance = new WsConnectionManager();

    public static WsConnectionManager getInstance() {
        return instance;
    }

    private BroadcastReceiver networkReceiver;

    private final MessageHandler messageHandler = new MessageHandler() {
        @Override
        public boolean onMessage(GeneralMessage msg) {
            return WebSocketManager.getInstance().send(msg.getOriginalJson());
        }
    };

    private final SocketCallback socketCallback = new SocketCallback() {
        @Override
        public void onOpen(Response response) {
            AppLogger.debug("socket open");
        }

        @Override
        public void onText(String text) {
            MessageDispatcher.getInstance().dispatchText(messageHandler, text);
        }

        @Override
        public void onBinaryMessage(ByteString bytes) {
            MessageDispatcher.getInstance().dispatchBytes(messageHandler, bytes);
        }
    };

    private WsConnectionManager() {
    }

    public MessageHandler getMessageHandler() {
        return messageHandler;
    }

    /**
     * 连接
     */
    public void connectSocket() {
        NetworkClient.getInstance()
                .create(MobileTalkApi.class)
                .getClientAddress()
                .enqueue(new BaseCallback<String>() {
                    @Override
                    public void onSuccess(String url) {
                        AppLogger.debug("socket url = " + url);
                        WebSocketManager.getInstance()
                                .setContext(IxdedexApp.getContext())
                                .setUrl(url)
                                .setCallback(socketCallback)
                                .open();
                    }

                    @Override
                    public void onFail() {
                        // the network receiver asks again once the network is back
                        AppLogger.debug("get socket url failed");
                    }
                });
    }

    /**
     * Drops the current socket and opens a new one on the same address, so that nothing is left
     * on a connection that died while the screen was off.
     */
    public void disconnect() {
        WebSocketManager manager = WebSocketManager.getInstance();
        manager.close();
        if (!manager.isUrlEmpty()) {
            manager.open();
        }
    }

    /**
     * Network back: ask for the address if there is none yet, else reconnect a socket that is
     * neither open nor opening.
     */
    public void registerNetworkReceiver() {
        if (networkReceiver != null) {
            return;
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!NetworkUtils.isConnected(context)) {
                    return;
                }
                WebSocketManager manager = WebSocketManager.getInstance();
                if (manager.isUrlEmpty()) {
                    connectSocket();
                } else if (manager.getState() != 0 && manager.getState() != 1) {
                    manager.reconnect();
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            IxdedexApp.getContext().registerReceiver(networkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            IxdedexApp.getContext().registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * 释放
     */
    public void release() {
        if (networkReceiver != null) {
            IxdedexApp.getContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        WebSocketManager.getInstance().release();
    }
}
