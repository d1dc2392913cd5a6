package com.tencent.imsdk.ext.group;

/** Stand-in for the Tencent IM SDK 4.x (com.tencent.imsdk, remote service + native): a cached group (not produced here). */
public class TIMGroupCacheInfo {
}
