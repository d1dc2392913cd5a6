package com.tencent.imsdk;

/** Stand-in for the Tencent IM SDK 4.x (com.tencent.imsdk, remote service + native): told when another client signs in with the same account. */
public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
