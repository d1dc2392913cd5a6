package com.tencent.imsdk;

import java.util.List;

/** Stand-in for the Tencent IM SDK 4.x (com.tencent.imsdk, remote service + native): local storage refreshes; the stand-in keeps no storage. */
public interface TIMRefreshListener {
    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
