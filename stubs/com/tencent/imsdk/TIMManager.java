package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Tencent IM SDK 4.x (com.tencent.imsdk, remote service + native): one client of the IM service,
 * whose cloud is this process. login puts the client online under its identifier (a client already
 * online under it is forced offline); a C2C message goes to the client online under the peer's
 * identifier, or waits until that one logs in; a group message goes to every other online client,
 * the group's members being kept by the app's own server. getInstance is the app's client; another
 * one (the other side of a chat) is a new TIMManager. Callbacks run on the main thread. */
public class TIMManager {
    private static final TIMManager instance = new TIMManager();
    private static final Map<String, TIMManager> online = new HashMap<>();
    private static final Map<String, List<TIMMessage>> waiting = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private TIMSdkConfig sdkConfig;
    private TIMUserConfig userConfig;
    private String identifier;

    public static TIMManager getInstance() {
        return instance;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        sdkConfig = config;
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void login(final String id, String userSig, final TIMCallBack callBack) {
        mainHandler.post(() -> {
            if (sdkConfig == null) {
                callBack.onError(6013, "sdk not initialized");
                return;
            }
            TIMManager previous;
            List<TIMMessage> held;
            synchronized (online) {
                previous = online.put(id, this);
                held = waiting.remove(id);
            }
            identifier = id;
            if (previous != null && previous != this) {
                previous.identifier = null;
                if (previous.userConfig != null && previous.userConfig.userStatusListener != null) {
                    previous.userConfig.userStatusListener.onForceOffline();
                }
            }
            callBack.onSuccess();
            if (userConfig != null && userConfig.connectionListener != null) {
                userConfig.connectionListener.onConnected();
            }
            if (held != null) {
                for (TIMMessage msg : held) {
                    deliver(msg);
                }
            }
        });
    }

    public void logout(final TIMCallBack callBack) {
        mainHandler.post(() -> {
            synchronized (online) {
                if (identifier != null && online.get(identifier) == this) {
                    online.remove(identifier);
                }
            }
            identifier = null;
            callBack.onSuccess();
        });
    }

    /**
     * The SDK's background service; nothing runs in the background here.
     */
    public void stopQALService() {
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(this, type, peer);
    }

    void send(final TIMConversationType type, final String peer, final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        mainHandler.post(() -> {
            if (identifier == null) {
                callback.onError(6014, "not logged in");
                return;
            }
            msg.setSelf(true);
            List<TIMManager> targets = new ArrayList<>();
            synchronized (online) {
                if (type == TIMConversationType.Group) {
                    for (TIMManager client : online.values()) {
                        if (client != this) {
                            targets.add(client);
                        }
                    }
                } else if (online.containsKey(peer)) {
                    targets.add(online.get(peer));
                } else {
                    if (!waiting.containsKey(peer)) {
                        waiting.put(peer, new ArrayList<>());
                    }
                    waiting.get(peer).add(msg.received());
                }
            }
            callback.onSuccess(msg);
            for (TIMManager client : targets) {
                client.deliver(msg.received());
            }
        });
    }

    private void deliver(TIMMessage msg) {
        for (TIMMessageListener listener : listeners) {
            listener.onNewMessages(Collections.singletonList(msg));
        }
    }
}
