/*
 * Parses a JSON string into a GeneralMessage with one Gson per handler and passes it to the
 * subclass's onMessage.
 */
package com.ixdedex.core.manager.message;

import com.google.gson.Gson;

public abstract class MessageHandler {
    private final Gson gson = new Gson();
    /**
     * @param json 通知
     */
    public boolean handleJson(String json) {
        // Parse errors and exceptions thrown by onMessage are both logged and reported as false.
        try {
            return onMessage(gson.fromJson(json, GeneralMessage.class));
        } catch (Exception e) {
            timber.log.Timber.e("发送通知解析失败");
            e.printStackTrace();
        }
        return false;
    }

    public Gson getGson() {
        return gson;
    }


    public abstract boolean onMessage(GeneralMessage msg);
}
