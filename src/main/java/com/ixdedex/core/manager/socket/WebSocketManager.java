/*
 * Keeps one OkHttp WebSocket connected, forwards its events to one SocketCallback and reconnects
 * with growing delays after failures. open, close, the reconnect Handler and the listener share an
 * int state. checkConnection sets 0 before connecting, onOpen sets 1, and tryReconnect sets 2
 * while a retry waits. Closing, failure handling and server closes return it to -1. A failure
 * posts a message to a main-looper Handler, which waits for a Context and network and then
 * schedules reconnectRunnable, which re-enters checkConnection.
 */
package com.ixdedex.core.manager.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixdedex.core.utils.LogUtils;
import com.ixdedex.mobiletalk.util.NetworkUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;

import okio.ByteString;

/**
 * webSocket连接器
 */

public class WebSocketManager {

    /**
     * Created when the class loads; because the constructor is public, this shared instance is not
     * the only possible one.
     */
    private static WebSocketManager instance = new WebSocketManager();

    public static WebSocketManager getInstance() {
        return instance;
    }

    public WebSocketManager() {
        url = "";
    }

    private OkHttpClient client;
    private WebSocket socket;
    private SocketCallback callback;
    private String url;
    private Context mContext;
    private Lock mLock = new ReentrantLock();

    public WebSocketManager setUrl(String url) {
        this.url = url;
        return this;
    }

    public WebSocketManager setContext(Context ctx) {
        this.mContext = ctx;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public boolean isUrlEmpty() {
        return TextUtils.isEmpty(url);
    }

    /**
     * 开启连接
     */
    private void connect() {
        // The client is built once and reused until disconnect nulls it; OkHttp pings sockets made
        // by it every 300 seconds.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .pingInterval(TimeUnit.MINUTES.toSeconds(5), TimeUnit.SECONDS).build();
        }
        Request request = new Request.Builder().url(url).build();
        // Cancels calls still running on this client, such as an earlier handshake, before a new
        // one starts.
        client.dispatcher().cancelAll();
        try {
            mLock.lockInterruptibly();
            try {
                // The returned socket is not kept here; the socket field is set only when onOpen
                // fires.
                client.newWebSocket(request, socketListener);
            } finally {
                mLock.unlock();
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * 设置回调
     */
    public WebSocketManager setCallback(SocketCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 通信状态
     */
    private int state = -1;

    /**
     * 获取当前状态
     */
    public synchronized int getState() {
        // get and setState are synchronized, but the Handler, disconnect and sendMessage read or
        // write the field directly.
        return state;
    }

    /**
     * 设置当前状态
     *
     * @param state 状态标记
     */
    public synchronized void setState(int state) {
        this.state = state;
    }

    /**
     * Nothing in this class changes it, so in practice only manualClose gates reconnection.
     */
    private boolean needReconnect = true;
    /**
     * Set by close and cleared by open; while it is true, tryReconnect schedules nothing.
     */
    private boolean manualClose = false;


    /**
     * 开启连接
     */
    public void open() {
        manualClose = false;
        // Drops any queued retry and resets the backoff; checkConnection then connects even if
        // state is 2.
        cancelReconnect();
        checkConnection();
    }

    /**
     * 断开连接
     */
    public void close() {
        manualClose = true;
        disconnect();
    }

    /**
     * 释放资源
     */
    public void release() {
        url = "";
        close();
    }


    public void reconnect() {
        // With attempts reset to zero, the first retry is scheduled with no delay.
        reconnectAttempts = 0;
        handler.sendEmptyMessage(reconnectWhat);
    }

    /**
     * Handler
     */
    private final int reconnectWhat = 100;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Forcing state to -1 lets tryReconnect's idle check pass even if a connection attempt
            // or retry was under way.
            if (msg.what == reconnectWhat) {
                timber.log.Timber.e("WHAT_RECONNECT");
                state = -1;
                if (mContext != null && NetworkUtils.isAvailable(mContext)) {
                    tryReconnect();
                } else {
                    // With no Context or no network, the message re-posts itself every 3000 ms
                    // until both are available or cancelReconnect removes it.
                    handler.sendEmptyMessageDelayed(reconnectWhat, 3000);
                }
            }
        }
    };

    /**
     * 尝试重连
     */
    private int reconnectAttempts = 0;

    private synchronized void tryReconnect() {
        timber.log.Timber.tag("webSocket").i("tryReconnect 1" + " isNeedReconnect = " + needReconnect
                + "  isManualClose = " + manualClose + "  " + (!needReconnect | manualClose));
        // Only the idle state continues, so a request that arrives while a retry is pending (state
        // 2) is dropped.
        if (getState() != -1) {
            return;
        }
        if (!needReconnect | manualClose) {
            return;
        }
        timber.log.Timber.tag("webSocket").i("tryReconnect 2");
        setState(2);
        // The delay grows by 10 seconds per attempt and is capped at 2 minutes: attempt 0 waits 0
        // ms, attempt 3 waits 30000 ms, and attempt 13 computes 130000 ms but waits 120000 ms.
        long delay = 10000 * reconnectAttempts;
        handler.postDelayed(reconnectRunnable, delay > 120000 ? 120000 : delay);
        reconnectAttempts++;
    }

    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onReconnecting();
            }
            // State is 2 at this point, which is neither 0 nor 1, so checkConnection starts a new
            // connection.
            checkConnection();
        }
    };


    /**
     * 清除重连handler
     */
    private void cancelReconnect() {
        timber.log.Timber.tag("webSocket").i("cancelReconnect");
        // Removes both the queued message and the delayed runnable, so neither fires after an
        // open, a close or a successful connect.
        handler.removeMessages(reconnectWhat);
        handler.removeCallbacks(reconnectRunnable);
        reconnectAttempts = 0;
    }


    /**
     * 断开服务
     */
    private void disconnect() {
        timber.log.Timber.tag("webSocket").i("disconnect");
        if (state == -1){
            return;
        }
        cancelReconnect();
        if (client != null) {
            client.dispatcher().cancelAll();
        }
        if (socket != null) {
            // OkHttp's close returns false if the socket is already closing or closed; in that
            // case the callback gets code 1001 directly on the calling thread.
            boolean isClosed = socket.close(1000, "normal close");
            if (!isClosed) {
                if (callback != null) {
                    callback.onClosed(1001, "abnormal close");
                }
            }
        }
        // The next connect builds a fresh client; sendMessage ignores the old socket reference
        // because state is -1.
        client = null;
        setState(-1);
    }

    /**
     * 服务器连接
     */
    private synchronized void checkConnection() {
        // Does nothing while connecting (0) or open (1); -1 and 2 both lead to a new connection.
        switch (getState()) {
            case 0:
            case 1:
                return;
        }
        setState(0);
        connect();
    }


    /**
     * Socket监听
     */
    private WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(final WebSocket webSocket, final Response response) {
            timber.log.Timber.tag("webSocket").i("onOpen");
            socket = webSocket;
            setState(1);
            // Resets the backoff, so the next failure retries from a zero delay.
            cancelReconnect();

            if (callback != null) {
                // Every listener method delivers its callback on the main looper, posting through
                // handler when it runs on another thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onOpen(response);
                        }
                    });
                } else {
                    callback.onOpen(response);
                }
            }

        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            if (callback != null) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBinaryMessage(bytes);
                        }
                    });
                } else {
                    callback.onBinaryMessage(bytes);
                }
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, final String text) {
            timber.log.Timber.tag("webSocket").i("onMessage");
            if (callback != null) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onText(text);
                        }
                    });
                } else {
                    callback.onText(text);
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, final int code, final String reason) {
            timber.log.Timber.tag("webSocket").i("onClosing reason = " + reason);
            setState(-1);
            // Answers the peer's close with code 1000 to finish the closing handshake; state is
            // already -1 before onClosed arrives.
            webSocket.close(1000, null);
            if (callback != null) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onClosing(code, reason);
                        }
                    });
                } else {
                    callback.onClosing(code, reason);
                }
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, final int code, final String reason) {
            timber.log.Timber.tag("webSocket").i("onClosed reason = " + reason);
            setState(-1);
            if (callback != null) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onClosed(code, reason);
                        }
                    });
                } else {
                    callback.onClosed(code, reason);
                }
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, final Throwable t, final Response response) {
            // Starts the reconnect cycle by posting to the Handler, which then sets state to -1;
            // the callback is only notified after that message is queued.
            timber.log.Timber.tag("webSocket").i("onFailure");

            t.printStackTrace();
            if (response != null && response.body() != null) {
                try {
                    // string() consumes the response body, so it cannot be read again afterwards.
                    timber.log.Timber.tag("webSocket").i("response body = " + response.body().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            // 开始重连
            handler.sendEmptyMessage(reconnectWhat);

            if (callback != null) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(t, response);
                        }
                    });
                } else {
                    callback.onFailure(t, response);
                }
            }
        }
    };

    /**
     * 信息发送
     */
    public boolean send(String message) {
        return sendMessage(message);
    }

    private boolean sendMessage(Object message) {
        boolean isSend = false;
        // Sends only while a socket exists and state is 1; any type other than String or
        // ByteString, or a connection that is not open, returns false.
        if (socket != null && state == 1) {
            if (message instanceof String) {
                isSend = socket.send((String) message);
            } else if (message instanceof ByteString) {
                isSend = socket.send((ByteString) message);
            }
            // OkHttp refuses a send when the socket is closing or its outgoing queue is full; a
            // refusal triggers reconnect, which also resets the backoff.
            if (!isSend) {
                reconnect();
            }
        }

        return isSend;
    }

    /**
     * 发送心跳
     */
    private ExecutorService executor;

    /**
     * Creates one background thread on first use, so the reflective ping never blocks the caller
     * and queued pings run in order.
     */
    public synchronized void sendPing() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(() -> writePingFrame());
    }
    /**
     * 反射调用
     */
    private void writePingFrame() {
        // Reading the field once keeps the null check and the call on the same socket, even if
        // another thread replaces it.
        WebSocket target = socket;
        if (target == null) {
            return;
        }
        try {
            // Invokes RealWebSocket's non-public writePingFrame by reflection, so the socket must
            // be a RealWebSocket; the three caught exceptions are logged, not rethrown.
            Method writePingFransMethod = RealWebSocket.class.getDeclaredMethod("writePingFrame", null);
            writePingFransMethod.setAccessible(true);
            writePingFransMethod.invoke(target);
            LogUtils.log("write ping succ");
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
            LogUtils.log("write ping fail");
        }
    }
}
