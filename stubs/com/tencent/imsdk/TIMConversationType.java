package com.tencent.imsdk;

/** Stand-in for the Tencent IM SDK 4.x (com.tencent.imsdk, remote service + native): kind of conversation. */
public enum TIMConversationType {
    C2C,
    Group
}
