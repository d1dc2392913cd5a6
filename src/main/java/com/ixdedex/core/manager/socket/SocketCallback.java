/*
 * Receives WebSocketManager's connection events; every method has an empty default, so a subclass
 * overrides only the events it needs.
 */
package com.ixdedex.core.manager.socket;

import okhttp3.Response;

import okio.ByteString;

public abstract class SocketCallback {
    public void onOpen(Response response) {
    }

    public void onBinaryMessage(ByteString bytes) {
    }

    public void onText(String text) {
    }

    public void onClosing(int code, String reason) {
    }

    public void onClosed(int code, String reason) {
    }

    public void onFailure(Throwable t, Response response) {
    }

    public void onReconnecting() {
    }
}
