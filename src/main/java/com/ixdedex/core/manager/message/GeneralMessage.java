/*
 * Carries one protocol message as a Gson-mapped object: routing fields, numeric type codes, a text
 * body and a lazily built JSON form. The shorter constructor fills the id from createChatId.
 * getOriginalJson returns JSON set from outside, or serializes the current fields once and keeps
 * that string.
 */
package com.ixdedex.core.manager.message;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.ixdedex.core.utils.HashUtils;
import com.ixdedex.mobiletalk.util.DeviceUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

/**
 * 消息协议
 */

@Keep
public class GeneralMessage {

    private int type;
    private String id;
    private String from;
    private String to;
    private int deviceType;
    private int msgType;
    private String text;

    /**
     * Holds either JSON supplied through setOriginalJson or the string cached by getOriginalJson,
     * and is not refreshed when other fields change later.
     */
    @Expose(deserialize = false, serialize = false)
    private String originalJson;

    public GeneralMessage(int type, String id, String from, String to, int deviceType, int msgType, String text) {
        this.type = type;
        this.id = id;
        this.from = from;
        this.to = to;
        this.deviceType = deviceType;
        this.msgType = msgType;
        this.text = text;
    }

    public GeneralMessage(int type, String from, String to, int deviceType, int msgType, String text) {
        this(type, createChatId(), from, to, deviceType, msgType, text);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    /**
     * Content is stored in the text field, so in serialized JSON the body appears under the key
     * text.
     */
    public String getContent() {
        return text;
    }

    public void setContent(String text) {
        this.text = text;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        // Null and empty both count as not cached, so the first call serializes this object and
        // every later call returns that same string.
        if (TextUtils.isEmpty(originalJson)) {
            this.originalJson = new Gson().toJson(this);
        }
        return originalJson;
    }

    /**
     * 创建chatId
     */
    public static String createChatId() {
        // The hash input is the millisecond count followed by the device serial, so two ids made
        // within one millisecond on one device come from identical input.
        return HashUtils.hash(System.currentTimeMillis() + DeviceUtils.getSerialNumber());
    }

}
