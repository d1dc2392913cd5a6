/*
 * Defines the life cycle of a server connection. Callers set a URL and a ResultListener, start a
 * session with authorization and request data, and stream audio packets and requests. They then
 * finish, cancel, pause, disconnect or destory the connection.
 */
package com.alibaba.idst.nls.internal.connector;

import java.io.ByteArrayOutputStream;

public interface Connector {
    /*
     * 设置URL
     */
    public void setUrl(String url);

    /*
     * 设置结果回调
     */
    public void setListener(ResultListener listener);

    /*
     * connector 启动操作
     */
    public void start(String authorizeKey, String requestPacket, String requestParameters, String responseMode, String tokenId);

    /*
     * reset connector
     */
    public void reset();

    /*
     * 停止连接
     */
    public void stop();

    /*
     * 发送音频数据
     */
    public boolean sendAudio(ByteArrayOutputStream packet, boolean release);

    /*
     * 发送请求
     */
    public boolean sendRequest(String requestPacket, String requestParameters, boolean responseMode);

    /*
     * 结束请求
     */
    public void finish(boolean reset, String event);

    public boolean isRunning();

    /*
     * 取消当前任务
     */
    public void cancelTask();

    public void disconnect();

    /*
     * 终止整个connector
     */
    public void destory();

    void pause();

}
