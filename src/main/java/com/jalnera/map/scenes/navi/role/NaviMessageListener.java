package com.jalnera.map.scenes.navi.role;

/**
 * 导航过程中，消息监听器
 */

public interface NaviMessageListener {

    /**
     * 消息接收回调
     * @param message 消息内容
     * @param longitude 消息位置经度
     * @param latitude 消息位置纬度
     */
    void onMessageReceived( String message, double longitude, double latitude);

}
