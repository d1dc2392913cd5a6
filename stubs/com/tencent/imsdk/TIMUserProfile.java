package com.tencent.imsdk;

/** Stand-in for the Tencent IM SDK 4.x (com.tencent.imsdk, remote service + native): a user profile (not produced here). */
public class TIMUserProfile {
}
