package com.tencent.imsdk;

/** Stand-in for the Tencent IM SDK 4.x (com.tencent.imsdk, remote service + native): result of a login or logout. */
public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
