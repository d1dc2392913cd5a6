package com.tencent.imsdk;

/** Stand-in for the Tencent IM SDK 4.x (com.tencent.imsdk, remote service + native): element kinds; the app reads text only. */
public enum TIMElemType {
    Invalid,
    Text
}
