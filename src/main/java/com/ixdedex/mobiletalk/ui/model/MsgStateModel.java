/*
 * Pairs a chat identifier with a send-state code; both are set in the constructor and can be
 * changed later through chained setters.
 */
package com.ixdedex.mobiletalk.ui.model;

import com.ixdedex.core.base.PlaceholderHolder;

public class MsgStateModel extends PlaceholderHolder {
    /**
     * These are the named codes for msgState; neither the constructor nor setMsgState checks that
     * a value is one of them.
     */
    public static final int STATE_SENDING = 0;
    public static final int STATE_SUCC = 1;
    public static final int STATE_FAIL = 2;

    private String chatId;
    private int msgState;

    public MsgStateModel(String chatId, int msgState) {
        this.chatId = chatId;
        this.msgState = msgState;
    }

    public String getChatId() {
        return chatId;
    }

    public MsgStateModel setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public int getMsgState() {
        return msgState;
    }

    public MsgStateModel setMsgState(int msgState) {
        this.msgState = msgState;
        return this;
    }
}
