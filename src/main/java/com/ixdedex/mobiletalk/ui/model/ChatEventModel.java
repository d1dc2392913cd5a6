/*
 * Mutable holder of two int codes and a text string. Each setter returns this, so one can be built
 * in a single chained expression such as new
 * ChatEventModel().setEventType(a).setType(b).setText(s).
 */
package com.ixdedex.mobiletalk.ui.model;

import com.ixdedex.core.base.PlaceholderHolder;

public class ChatEventModel extends PlaceholderHolder {
    private int eventType;
    private int type;
    private String text;

    public int getEventType() {
        return eventType;
    }

    public ChatEventModel setEventType(int eventType) {
        this.eventType = eventType;
        return this;
    }

    public int getType() {
        return type;
    }

    public ChatEventModel setType(int type) {
        this.type = type;
        return this;
    }

    public String getText() {
        return text;
    }

    public ChatEventModel setText(String text) {
        this.text = text;
        return this;
    }
}
