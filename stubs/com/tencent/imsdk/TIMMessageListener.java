package com.tencent.imsdk;

import java.util.List;

/** Stand-in for the Tencent IM SDK 4.x (com.tencent.imsdk, remote service + native): new messages for the signed-in account, on the main thread. */
public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
