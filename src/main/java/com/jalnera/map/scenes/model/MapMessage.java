package com.jalnera.map.scenes.model;

/**
 * A navigation message from the socket: its type (23 position "lat,lng", 25 end) and text.
 */
public class MapMessage {
    private int type;
    private String text;

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
